/*
 * Extends User with a list of feeds, filled from the user array found under key "u" of a JSON
 * object.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.feed.Feed;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class RecommendUser extends User {
    public List<Feed> feeds = Lists.newArrayList();

    public static RecommendUser deflate(JSONObject j){
        RecommendUser u = new RecommendUser();
        // A null object returns a RecommendUser with default fields, and this method never fills
        // feeds.
        if (j != null) {
            u.fromJSONArray(j.optJSONArray("u"));
        }
        return u;
    }
}
