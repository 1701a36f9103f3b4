/*
 * Groups feeds by place: the id and equality come from the place of the first feed, and with no
 * feeds a new empty Place is used instead.
 */
package com.talrato.moment.sdk.model.story;

import com.talrato.moment.sdk.model.poi.Place;
import com.google.common.base.MoreObjects;

import org.parceler.Parcel;

@Parcel
public class PlaceStory extends BaseStory {

	@Override public String getId() { return getPlace().id; }

	public Place getPlace() { return feeds.size() > 0 ? feeds.get(0).geo.place : new Place(); }

	@Override 
	public boolean equals(Object o) { return super.equals(o) || (o instanceof PlaceStory && ((PlaceStory) o).getPlace().equals(getPlace())); }

	@Override public String toString() { return MoreObjects.toStringHelper(this).add("feed", feeds).toString(); }
}
