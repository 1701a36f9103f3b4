/*
 * Parses a showroom operation response into srmId and the numeric "msg" code, where 0 means
 * success. getErrorMessage turns known negative codes into text, some loaded from string resources
 * and others fixed English.
 */
package com.talrato.moment.sdk.model.showroom;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;

import org.json.JSONObject;

public class ShowroomResult {
  private JSONObject json;
  public String srmId;
  public int msgCode;

  public ShowroomResult(JSONObject json) {
    this.json = json;
    this.srmId = json.optString("srmId");
    // optInt gives 0 when "msg" is absent, so such a response counts as success.
    this.msgCode = json.optInt("msg");
  }

  public boolean isSuccess() { return msgCode == 0; }

  public String getErrorMessage() {
    if (msgCode == 0) return null;
    if (msgCode == -1) return "server side Error";
    if (msgCode == -10) return ApplicationLoader.appContext.getString(R.string.collections_reach_maximum);
    if (msgCode == -11) return ApplicationLoader.appContext.getString(R.string.showroom_you_already_have_a_showroom_like_this);
    if (msgCode == -12) return "not exist";
    if (msgCode == -13) return "unable to edit";
    // Unrecognized codes such as -2 or 5 also return null, as success does, so isSuccess is needed
    // to tell them apart.
    return null;
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
