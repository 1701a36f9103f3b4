package com.talrato.moment.util.json;

import org.json.JSONObject;

/**
 * A model that fills itself from a server JSON object (the older rest models). parseJson returns
 * the model itself.
 */
public interface JsonModel {
  Object parseJson(JSONObject json);
}
