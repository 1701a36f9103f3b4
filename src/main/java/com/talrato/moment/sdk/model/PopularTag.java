/*
 * Holds a hashtag together with one sample feed entry, built from a JSON array and passed between
 * components either through Parceler or as Serializable.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.feed.Feed;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class PopularTag implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tag = "";
    public Feed feed = new Feed();

    // Expects [tag, [feedObject, ...]]; only the first feed entry is used.
    public static PopularTag deflate(JSONArray array){
        PopularTag tag = new PopularTag();
        // A null array returns the defaults, an empty tag and a fresh Feed; optString gives an
        // empty string when index 0 is missing, and a missing or empty feed list leaves the
        // default Feed untouched.
        if(array != null){
            tag.tag = array.optString(0);
            JSONArray feed = array.optJSONArray(1);
            if (feed != null && feed.length() > 0) {
                tag.feed.fromJSONObject(feed.optJSONObject(0));
            }
        }
        return tag;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("tag", tag)
            .add("feed", feed)
            .toString();
    }
}
