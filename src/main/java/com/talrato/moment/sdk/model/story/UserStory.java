/*
 * Represents one user's story, built either around a User or around a single feed. Its id and
 * equality come from getUser, which falls back to the first feed's source user.
 */
package com.talrato.moment.sdk.model.story;

import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class UserStory extends BaseStory implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY_LOADING = "user_story:loading";

	public User user;

	/**
	 * Feeds stay empty, so getCreatedAt reads the shared EMPTY_FEED.
	 */
	public static UserStory wrap(User user) {
		UserStory story = new UserStory();
		story.user = user;
		return story;
	}

	public static UserStory wrap(Feed feed) {
		UserStory story = new UserStory();
		story.feeds.add(feed);
		return story;
	}

	@Override public boolean equals(Object o) { return super.equals(o) || (o instanceof UserStory && ((UserStory) o).getUser().equals(getUser())); }

	@Override public String getId() { return getUser().id; }

	/**
	 * An explicit user wins; otherwise the first feed's source user is used, or with no feeds the
	 * shared EMPTY_FEED's source user.
	 */
	public User getUser() { return user != null ? user : (feeds.isEmpty() ? EMPTY_FEED : feeds.get(0)).source.user; }

	@Override public String toString() {
		User u = getUser();
		Feed f = getLatestFeed();
		return MoreObjects.toStringHelper(this).add("user", u.id + ", " + u.name + ", " + u.uid).add("feed", f.source.id + ", " + f.source.createdAt).add("feeds", feeds).toString();
	}
}
