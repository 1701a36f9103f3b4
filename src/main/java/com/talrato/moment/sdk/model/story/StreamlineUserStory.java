/*
 * Builds a user story from a compact two-element JSON array: element 0 fills the first feed's
 * source user, and element 1 holds the feed id and creation time.
 */
package com.talrato.moment.sdk.model.story;

import com.talrato.moment.sdk.model.feed.Feed;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class StreamlineUserStory extends UserStory {

	public static StreamlineUserStory deflate(JSONArray array) {
		return new StreamlineUserStory().fromJSONArray(array);
	}

	@Override
	public StreamlineUserStory fromJSONArray(JSONArray array) {
		Feed f = new Feed();
		f.source.user.fromJSONArray(array.optJSONArray(0));
		JSONArray feed = array.optJSONArray(1); // feed: [id, createdAt]
		f.source.id = feed.optString(0);
		f.source.createdAt = feed.optLong(1);
		feeds.add(f);
		return this;
	}
}
