/*
 * Builds one CountList for each known key found in the nested "i" object, so a caller reads, say,
 * views or shares as lists of ints. Each field is set only when its key is present and stays null
 * otherwise, so callers must check for null before reading values. The nested object passed for
 * each key is handed whole to CountList, which reads its "count" array.
 */
package com.talrato.moment.sdk.model.counts;

import org.json.JSONObject;

/**
 * Count lists read from the "i" object, one per interaction key.
 */
public class Interactions {

    public CountList forwards;
    public CountList views;
    public CountList replies;
    public CountList engagements;

    public CountList shares;
    public CountList groupViews;
    public CountList groupReplies;
    public CountList groupFavorites;
    public CountList plays;
    public CountList favorites;
    public CountList comments;

    public CountList photos;
    public CountList watches;
    public CountList personalEvents;

    public Interactions(JSONObject json) {
        JSONObject is = json.optJSONObject("i");

        // Every line follows one pattern, one key to one field, so adding a count means adding a
        // field and a line here; for "i" holding {"v":{"count":[3,5]}} only views is set, with
        // values [3, 5].
        if (is.has("fo")) forwards = new CountList(is.optJSONObject("fo"));
        if (is.has("v")) views = new CountList(is.optJSONObject("v"));
        if (is.has("r")) replies = new CountList(is.optJSONObject("r"));
        if (is.has("e")) engagements = new CountList(is.optJSONObject("e"));
        if (is.has("s")) shares = new CountList(is.optJSONObject("s"));
        if (is.has("gv")) groupViews = new CountList(is.optJSONObject("gv"));
        if (is.has("gr")) groupReplies = new CountList(is.optJSONObject("gr"));
        if (is.has("gf")) groupFavorites = new CountList(is.optJSONObject("gf"));
        if (is.has("p")) plays = new CountList(is.optJSONObject("p"));
        if (is.has("f")) favorites = new CountList(is.optJSONObject("f"));
        if (is.has("c")) comments = new CountList(is.optJSONObject("c"));
        if (is.has("ph")) photos = new CountList(is.optJSONObject("ph"));
        if (is.has("w")) watches = new CountList(is.optJSONObject("w"));
        if (is.has("pe")) personalEvents = new CountList(is.optJSONObject("pe"));
    }

}
