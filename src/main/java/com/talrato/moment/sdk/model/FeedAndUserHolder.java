/*
 * Pairs a Feed and a User parsed from one JSON object, taking the feed from "p" and the user from
 * the array "u".
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.feed.Feed;

import org.json.JSONObject;

public class FeedAndUserHolder {
	public Feed feed;
	public User user;

	public FeedAndUserHolder() {
		feed = new Feed();
		user = new User();
	}

	/**
	 * A null object keeps the freshly built defaults; otherwise both fields are replaced by newly
	 * deflated objects, not filled in place.
	 */
	public FeedAndUserHolder fromJSONObject(JSONObject json) {
		if (json != null) {
			feed = Feed.deflate(json.optJSONObject("p"));
			user = User.deflate(json.optJSONArray("u"));
		}
		return this;
	}

	public static FeedAndUserHolder deflate(JSONObject json) {
		return new FeedAndUserHolder().fromJSONObject(json);
	}
}
