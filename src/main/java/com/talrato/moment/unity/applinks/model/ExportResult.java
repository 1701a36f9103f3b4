/*
 * Holds Unity's reply to an avatar export: the output path and, for each exported file, its name
 * and frame count. FromUnity builds it from JSON. The @Parcel annotation lets Parcels wrap it for
 * the Intent that UnityBridge.exportAvatar reads.
 */
package com.talrato.moment.unity.applinks.model;

import com.talrato.moment.json.JsonHelper;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ExportResult {
    public String exportPath;
    public List<Property> properties = Lists.newArrayList();

    public ExportResult fromJSONObject(JSONObject json) {
        if (json != null) {
            exportPath = json.optString("exportPath");
            // Entries are appended to the existing list, so calling this twice on one instance
            // keeps the first call's properties as well. A null json leaves every field untouched.
            properties.addAll(JsonHelper.mapJsonArray(json.optJSONArray("properties"), (JSONObject subjson) -> new Property().fromJSONObject(subjson)));
        }
        return this;
    }
    
    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(this)
                .add("exportPath", exportPath)
                .add("properties", properties)
                .toString();
    }

    @Parcel
    public static class Property {
        public String fileName;
        public int frames;

        public Property fromJSONObject(JSONObject json) {
            if (json != null) {
                fileName = json.optString("fileName");
                // A missing or non-numeric frames value becomes 0.
                frames = json.optInt("frames");
            }
            return this;
        }
        
        @Override
        public String toString() {
            return "fileName: " + fileName + ", frames: " + frames;
        }
    }
}
