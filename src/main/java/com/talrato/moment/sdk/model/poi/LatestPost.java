/*
 * Describes a post by id, creation time in milliseconds and caption, and converts it to and from a
 * three-element JSON array [id, createdAt, caption]. isNew decides from createdAt whether the post
 * counts as new.
 */
package com.talrato.moment.sdk.model.poi;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LatestPost implements Serializable {

	private static final long serialVersionUID = 1L;

	public long createdAt;
	public String caption = "";
	public String id = "";

	/**
	 * A null array leaves the defaults. Missing slots take the optString and optLong fallbacks.
	 */
	public LatestPost fromJSONArray(JSONArray data) {
		if (data != null) {
			id = data.optString(0);
			createdAt = data.optLong(1);
			caption = data.optString(2);
		}
		return this;
	}

	@Override
	public boolean equals(Object o) {
		// Posts with the same id are equal whatever their time or caption, which matches hashCode
		// being based on id alone.
		return super.equals(o) || (o instanceof LatestPost && ((LatestPost)o).id.equals(id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("created_at", createdAt).add("caption", caption).toString();
	}

	public JSONObject toJSONObject() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	public JSONArray toJSONArray() {
		return new JSONArray().put(id).put(createdAt).put(caption);
	}

	/**
	 * A post 24 hours old or older (86,400,000 ms) is never new. Otherwise it is new when bid is
	 * null or when it is strictly later than bid. For example, a post created one hour ago
	 * compared with a bid from two hours ago gives true.
	 */
	public boolean isNew(LatestPost bid) {
		if (new Date().getTime() - createdAt >= 24 * 3600 * 1000) return false;
		if (bid == null) return true;
		return createdAt > bid.createdAt;
	}
}
