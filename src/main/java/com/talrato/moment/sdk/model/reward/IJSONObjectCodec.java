package com.talrato.moment.sdk.model.reward;

import org.json.JSONObject;

/**
 * A reward model that fills itself from the server's JSON object and returns itself.
 */
public interface IJSONObjectCodec<T> {
    T fromJSONObject(JSONObject jo);
}
