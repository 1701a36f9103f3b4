/*
 * Keeps a story's feeds, treating the first as the latest, and tracks a per-story read time in a
 * private SharedPreferences file under the key id + ":read". hasUnread compares that stored time
 * with the latest feed's creation time.
 */
package com.talrato.moment.sdk.model.story;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.json.JsonHelper;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;

public abstract class BaseStory {
	public static final String TAG = "a";
	public static final boolean DEBUG = false;
	static final Feed EMPTY_FEED = new Feed();

	public List<Feed> feeds = Lists.newArrayList();

	/**
	 * A null array leaves feeds untouched; otherwise parsed feeds are appended after any existing
	 * ones, and the unchecked cast lets subclasses chain the call.
	 */
	public <T extends BaseStory> T fromJSONArray(JSONArray array) {
		if (array != null) feeds.addAll(JsonHelper.mapJsonArray(array, Feed::deflate));
		return (T) this;
	}

	public abstract String getId();

	public Feed getLatestFeed() { return feeds.isEmpty() ? EMPTY_FEED : feeds.get(0); }

	public long getCreatedAt() { return getLatestFeed().source.createdAt; }

	// Only moves the stored read time forward; true if it now matches the given time.
	public boolean setReadTime(Context context, long createdAt) {
		String KEY = getId() + ":read";
		SharedPreferences pref = getPrefs(context);

		long read = pref.getLong(KEY, 0);
		// Example: with 100 stored, createdAt 120 writes 120 and returns true, 100 returns true
		// without writing, and 90 returns false.
		if (createdAt > read) {
			getPrefs(context).edit().putLong(KEY, createdAt).apply();
			return true;
		}
		return createdAt == read;
	}

	public boolean hasUnread(Context context) {
		String KEY = getId() + ":read";
		// Both parts must hold: the latest feed is newer than the stored read time, and it was
		// created after yesterdayMillis.
		return getPrefs(context).getLong(KEY, 0) < getCreatedAt() && has24HoursVideos();
	}

	public long getLastReadTime(Context context) {
		String KEY = getId() + ":read";
		return getPrefs(context).getLong(KEY, 0);
	}

	public boolean has24HoursVideos() { return getCreatedAt() > TimeUtils.yesterdayMillis(); }

	private static SharedPreferences getPrefs(Context context) { return context.getSharedPreferences(HashUtils.hash(TAG), Context.MODE_PRIVATE); }
}
