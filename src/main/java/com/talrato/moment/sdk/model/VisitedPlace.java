/*
 * A visited-place entry made of a type, a visit count and its feed, parceled through Parceler,
 * filled from JSON or wrapped from a single feed, and compared by type alone.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.feed.Feed;
import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class VisitedPlace {
    public int count;
    public String type;
    public Feed feed = new Feed();

    public static VisitedPlace deflate(JSONObject json) {
        return new VisitedPlace().fromJSONObject(json);
    }

    /**
     * Builds an entry from one feed with count 1, taking the type from the feed's geo place.
     */
    public static VisitedPlace wrap(Feed feed) {
        VisitedPlace place = new VisitedPlace();
        place.type = feed.geo.place.type;
        place.feed = feed;
        place.count = 1;
        return place;
    }

    /**
     * Fills the existing feed in place from "p"; missing "t" and "c" give an empty string and 0.
     */
    public VisitedPlace fromJSONObject(JSONObject json) {
        if (json != null) {
            type = json.optString("t");
            count = json.optInt("c");
            feed.fromJSONObject(json.optJSONObject("p"));
        }
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (super.equals(other)) {
            return true;

        } else if(!(other instanceof VisitedPlace)) {
            return false;
        }
        // Equality and the hash use only type, so two entries of the same type with different
        // counts or feeds are equal, and a set keeps just one of them.
        return ((VisitedPlace)other).type.equals(type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("count", count)
                .add("feed", feed)
                .toString();
    }
}
