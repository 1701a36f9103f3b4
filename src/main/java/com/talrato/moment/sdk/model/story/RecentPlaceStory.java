package com.talrato.moment.sdk.model.story;

import android.text.TextUtils;

import org.parceler.Parcel;

/**
 * One run of a user's recent posts at one place. The same place can come back later in the list
 * as another run, so a recent story is known by its latest post rather than by its place.
 */
@Parcel
public class RecentPlaceStory extends PlaceStory {

	@Override public String getId() { return getLatestFeed().source.id; }

	@Override
	public boolean equals(Object o) { return this == o || (o instanceof RecentPlaceStory && TextUtils.equals(((RecentPlaceStory) o).getId(), getId())); }
}
