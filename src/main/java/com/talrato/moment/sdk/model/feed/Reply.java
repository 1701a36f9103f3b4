/*
 * Holds a comment, an optional translation, a creation time and the originating User. It can be
 * filled from a positional JSON array through deflate or from a keyed JSON object through
 * fromJSONObject. Two replies are equal when they have the same originator and creation time,
 * whatever their text.
 */
package com.talrato.moment.sdk.model.feed;

import com.talrato.moment.sdk.model.User;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Reply implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Short keys that fromJSONObject reads.
     */
    private static final String FIELD_USER = "u";
    private static final String FIELD_COMMENT = "m";
    private static final String FIELD_CREATE_AT = "cAt";
    private static final String FIELD_TRANSLATED_COMMENT = "tm";
    
    public boolean showTranslation;

    public User originator = new User();

    public long createdAt;

    public String comment = "";
    public String translation = "";

    public Reply() {}

    /**
     * Reads the layout [user array, comment, createdAt] and returns null for a null array.
     * translation and showTranslation keep their defaults, "" and false.
     */
    public static Reply deflate(JSONArray array) {
        if (array == null) return null;
        Reply reply = new Reply();
        reply.originator.fromJSONArray(array.optJSONArray(0));
        reply.comment = array.optString(1);
        reply.createdAt = array.optLong(2);
        return reply;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals matches only the same instance.
        if (super.equals(o)) return true;
        
        if (o instanceof Reply) {
            Reply obj = (Reply) o;
            // Replies with equal originators and equal createdAt match even when their comments
            // differ.
            if (obj.originator.equals(this.originator) && obj.createdAt == this.createdAt) return true;
        }
        return false;
    }

    public Reply fromJSONObject(JSONObject object) {
        if (object != null) {
            this.originator.fromJSONArray(object.optJSONArray(FIELD_USER));
            this.comment = object.optString(FIELD_COMMENT);
            // comment is set on the line above, so when "tm" is absent the translation falls back
            // to the comment just read.
            this.translation = object.optString(FIELD_TRANSLATED_COMMENT, comment);
            this.createdAt = object.optLong(FIELD_CREATE_AT);
        }
        return this;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("user", originator)
                .add("comment", comment)
                .add("create_at", createdAt)
                .add("translation", translation)
                .toString();
    }
}
