/*
 * A plain error record with a numeric code and a message, filled either from a code alone or from
 * a JSON object, and printed through Guava's toString helper.
 */
package com.talrato.moment.sdk;

import org.json.JSONObject;

public class ErrorResponse {
  public int code;
  public String message;

  public ErrorResponse() { }

  public ErrorResponse(int code) {
    this.code = code;
    this.message = "error " + code;
  }

  public ErrorResponse parseFrom(JSONObject json) {
    code = json.optInt("code");
    message = json.optString("message");
    return this;
  }

  @Override
  public String toString() {
    return com.google.common.base.MoreObjects.toStringHelper(this).add("code", code).add("message", message).toString();
  }
}
