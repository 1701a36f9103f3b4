/*
 * Holds the parameters of an avatar export and serializes them to the JSON string that
 * UnityBridge.exportAvatar sends to Unity. Each ExportItem names one output file. Its fileName is
 * the key UnityBridge uses to pair Unity's per-file results with the requested items.
 */
package com.talrato.moment.unity.applinks.model;

import com.talrato.moment.json.JsonHelper;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportRequest {
    public String path;
    public String reflection;
    public String exportPath;
    public String decryptionKey;
    public int duration;
    public String face;
    public String skin;
    public List<String> accessory = Lists.newArrayList();
    public List<ExportItem> properties = Lists.newArrayList();
    
    public JSONObject toJSONObject() {
        try {
            // putOpt skips decryptionKey when it is null, so a request without a key sends no such
            // field. A JSONException makes this return null instead of throwing.
            return new JSONObject()
                    .put("path", path)
                    .put("reflection", reflection)
                    .put("exportPath", exportPath)
                    .putOpt("decryptionKey", decryptionKey)
                    .put("duration", duration)
                    .put("face", face)
                    .put("skin", skin)
                    .put("accessory", new JSONArray(accessory))
                    .put("properties", JsonHelper.toJsonArray(properties, ExportItem::toJSONObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Describes one file Unity should export; snapshots and needUpload are stored here but not
     * sent to Unity.
     */
    public static class ExportItem {
        public String animation;
        public int width;
        public int height;
        public String fileName;
        public int snapshots;
        public boolean needUpload;
        
        /**
         * Short form: snapshots defaults to 0 and needUpload to true.
         */
        public ExportItem(String ani, int w, int h, String fn) {
            this(ani, w, h, fn, 0, true);
        }

        public ExportItem(String ani, int w, int h, String fn, int ss, boolean nu) {
            animation = ani;
            width = w;
            height = h;
            fileName = fn;
            snapshots = ss;
            needUpload = nu;
        }

        public JSONObject toJSONObject() {
            try {
                // Only these four fields go to Unity, and the result for this item comes back
                // under the same fileName.
                return new JSONObject()
                        .put("animation", animation)
                        .put("width", width)
                        .put("height", height)
                        .put("fileName", fileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        public String toString() {
            // Unlike toJSONObject, this lists all six fields, so logs also show snapshots and
            // needUpload.
            return com.google.common.base.MoreObjects.toStringHelper(this)
                    .add("animation", animation)
                    .add("width", width)
                    .add("height", height)
                    .add("fileName", fileName)
                    .add("snapshots", snapshots)
                    .add("needUpload", needUpload)
                    .toString();
        }
    }
}
