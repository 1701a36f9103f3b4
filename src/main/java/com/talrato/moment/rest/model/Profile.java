/*
 * Holds profile fields as strings keyed by ProfileKey, each read and written under the key's
 * alias. parseJson puts an entry for every ProfileKey, using an empty string for a missing alias.
 * After a parse with a non-null body, toJson therefore writes every alias, while a null body
 * leaves the map unchanged.
 */
package com.talrato.moment.rest.model;

import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.util.JsonUtils;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends EnumMap<ProfileKey, String> implements JsonUtils.JsonModel, Serializable {

  private static final long serialVersionUID = 1L;

  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }

  public Profile() {
    super(ProfileKey.class);
  }

  public Profile parseJson(JSONObject json) {
    if (json != null) {
      for (ProfileKey k : ProfileKey.values()) {
        String v = json.optString(k.getAlias(), "");
        // Backslashes are stripped from the web site value
        put(k, ProfileKey.WEB_SITE == k ? v.replace("\\", "") : v);
      }
    }
    return this;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      for (Map.Entry<ProfileKey, String> e : entrySet()) {
        json.put(e.getKey().getAlias(), e.getValue());
      }
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return json;
  }
}
