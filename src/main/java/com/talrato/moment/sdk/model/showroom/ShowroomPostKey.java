/*
 * Bundles the ids of a post, its showroom and its place, and serializes three of them into a JSON
 * object.
 */
package com.talrato.moment.sdk.model.showroom;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowroomPostKey {
  public String srmName;
  public String srmId;
  public String pstId;
  public String plcId;

  public ShowroomPostKey(String srmName, String srmId, String pstId, String plcId) {
    this.srmName = srmName;
    this.srmId = srmId;
    this.pstId = pstId;
    this.plcId = plcId;
  }

  /**
   * srmName is not included, and a null field adds no key because org.json put with a null value
   * removes it.
   */
  public JSONObject toJSONObject() throws JSONException { return new JSONObject().put("srmId", srmId).put("pstId", pstId).put("plcId", plcId); }
}
