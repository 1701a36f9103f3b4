package com.talrato.moment.util.json;

import com.talrato.moment.util.JsonUtils;

import org.json.JSONObject;

/**
 * A model that fills itself from a server JSON object through parseJSON; fromJson is the same
 * parse under the JsonUtils.JsonModel name.
 */
public interface JsonParsable extends JsonUtils.JsonModel {
  Object parseJSON(JSONObject json);

  @Override
  default Object fromJson(JSONObject json) {
    return parseJSON(json);
  }
}
