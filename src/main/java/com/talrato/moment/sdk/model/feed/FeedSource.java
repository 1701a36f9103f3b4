/*
 * Holds an id, a creation time and a User, and converts them to and from a positional JSON array
 * of the form [id, createdAt, user array].
 */
package com.talrato.moment.sdk.model.feed;

import com.talrato.moment.sdk.model.User;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class FeedSource implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 1L;

    public FeedSource() {
    }
    
    public User user = new User();
    
    public String id = "";

    public long createdAt;
    
    /**
     * Reads positions 0, 1 and 2. Missing entries give optString's "" and optLong's 0. A null
     * array leaves every field unchanged. Returns this so calls can be chained.
     */
    public FeedSource fromJSONArray(JSONArray array) {
        if (array != null) {
            this.id = array.optString(0);
            this.createdAt = array.optLong(1);
            user.fromJSONArray(array.optJSONArray(2));
        }
        return this;
    }
    
    /**
     * Produces the same layout that fromJSONArray reads, so the two methods round-trip id and
     * createdAt.
     */
    public JSONArray toJSONArray() {
        return new JSONArray()
            .put(this.id)
            .put(this.createdAt)
            .put(this.user.toJSONArray());
    }
    
    /**
     * Object.clone makes a shallow copy, so the copy and the original share one User instance. If
     * the exception is caught, the method returns null.
     */
    @Override
    public FeedSource clone() {
        FeedSource obj = null;
        try {
            obj = (FeedSource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("created_at", createdAt)
                .add("user", user)
                .toString();

    }
}
