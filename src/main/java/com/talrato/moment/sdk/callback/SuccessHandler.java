/*
 * Reduces a JSON reply to a true result when it flags success; otherwise it fails with the message
 * given at construction.
 */
package com.talrato.moment.sdk.callback;

import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

import org.json.JSONObject;

public class SuccessHandler extends ResponseHandler<JSONObject> {
  private final String message;

  public SuccessHandler(String m) {
    message = m;
  }

  @Override
  public void onResult(JSONObject json) {
    // Either the "success" key or the short "s" key counts, and a missing key reads as false.
    if (json.optBoolean("success") || json.optBoolean("s")) {
      complete2(true);
    } else {
      fail(new ResponseException(message));
    }
  }

  @Override public void failWith(ResponseException e) {
    fail(new ResponseException(message, (ErrorResponse) e.getPayload()));
  }
}
