/*
 * Describes a feed's media attachment: an id, a type code from the Type enum, a view angle, a webp
 * flag and a list of ids named plucks. fromJSONObject fills the fields from a server object, and
 * toJSONObject writes back the subset that is sent, without id and with angle only for VR types.
 * The @Parcel annotation pairs the class with the Attachment$$Parcelable wrapper, which reads and
 * writes the public fields directly.
 */
package com.talrato.moment.sdk.model.feed;

import com.talrato.moment.json.JsonHelper;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * 附件: 影片或圖片
 */
@Parcel
public class Attachment implements Serializable, Cloneable {

    /**
     * 附件類型
     */
    public enum Type {
        /**
         * Each constant carries the string code stored in the type field; the interactive variants
         * pair with the plain ones in isVr, isVideo and isImage.
         */
        VIDEO("1"),
        INTERACTIVE_VIDEO("2"),
        VR("3"),
        INTERACTIVE_VR("4"),
        IMAGE("5"),
        INTERACTIVE_IMAGE("6");

        String id;

        Type(String id) {
            this.id = id;
        }

        /**
         * Linear search over the codes; an unknown or null code gives null rather than an
         * exception.
         */
        public static Type fromId(String id) {
            for (Type t : Type.values()) if (t.id.equals(id)) return t;
            return null;
        }

        public static boolean isVr(String type) {
            return VR.id.equals(type) || INTERACTIVE_VR.id.equals(type);
        }

        public static boolean isVideo(String type) {
            return VIDEO.id.equals(type) || INTERACTIVE_VIDEO.id.equals(type);
        }

        public static boolean isImage(String type) {
            return IMAGE.id.equals(type) || INTERACTIVE_IMAGE.id.equals(type);
        }
    }

    public String id = "";
    public String type = Type.VIDEO.id;
    public String viewAngle;
    public boolean webpSupported = true;
    public List<String> plucks = Lists.newArrayList();

    private static final long serialVersionUID = 1L;

    public Attachment() {
        // The default constructor is for parceler
    }

    public Attachment fromJSONObject(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            // When "type" is absent the default comes from "is_vr": if JsonHelper.toBoolean
            // accepts it, VR's code "3" is used, otherwise VIDEO's "1".
            type = json.optString("type", JsonHelper.toBoolean(json.optString("is_vr")) ? Type.VR.id : Type.VIDEO.id);
            // The angle is kept as text: 90 becomes "90.0", and a missing angle becomes "0.0".
            viewAngle = String.valueOf(json.optDouble("angle", 0));
            webpSupported = JsonHelper.toBoolean(json.optString("l"));
            // p_ids is split on "#" with empty pieces dropped, so "a##b" gives [a, b] and a
            // missing key adds nothing; addAll appends, so a second call keeps the earlier ids.
            plucks.addAll(Splitter.on("#").omitEmptyStrings().splitToList(json.optString("p_ids")));
        }
        return this;
    }

    /**
     * Shallow copy: the clone shares the same plucks list, so adding to one list changes the
     * other.
     */
    @Override
    public Attachment clone() {
        try {
            return (Attachment)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys are left out rather than written empty, so a false webpSupported or empty plucks yields
     * no "l" or "p_ids", and plucks ["a","b"] is joined as "a#b".
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            // id is excluded
            json.put("type", type);

            if (Type.isVr(type)) {
                json.put("angle", viewAngle);
            }

            if (webpSupported) {
                json.put("l", "1");
            }

            if (!plucks.isEmpty()) {
                json.put("p_ids", Joiner.on("#").join(plucks));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public JSONArray toJSONArray() {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("type", type)
                .add("view_angle", viewAngle)
                .add("webp_supported", webpSupported)
                .add("p_ids", plucks)
                .toString();
    }
}
