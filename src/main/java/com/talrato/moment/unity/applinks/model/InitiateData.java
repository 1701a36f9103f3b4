/*
 * Collects the start-up settings that UnityBridge.initiate sends to Unity as one JSON string.
 * These are the data path, the callback class name, the decryption key, the face file, the skin
 * id, the starting animation and both accessory lists. Android's org.json put removes a key whose
 * value is null, so a cleared decryptionKey is left out of the output.
 */
package com.talrato.moment.unity.applinks.model;

import com.google.common.collect.Lists;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiateData {
    public String path;
    public String reflection;
    public String decryptionKey;
    public String face;
    public String skin;
    public String animation;
    public Collection<String> defaultAccessories = Lists.newArrayList();
    public Collection<String> currentAccessories = Lists.newArrayList();

    public JSONObject toJSONObject() {
        try {
            // Returns null if building the object throws JSONException; each collection becomes a
            // JSON array of strings.
            return new JSONObject()
                    .put("path", path)
                    .put("reflection", reflection)
                    .put("decryptionKey", decryptionKey)
                    .put("face", face)
                    .put("skin", skin)
                    .put("animation", animation)
                    .put("defaultAccessories", new JSONArray(defaultAccessories))
                    .put("currentAccessories", new JSONArray(currentAccessories));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
