/*
 * Extends Source with a favorite flag and a nested Count of views, favorites, replies and shares.
 * parseJson first lets Source read the object, then adds the flag, the counts and a created time
 * taken from a nested "source" object. Parceling likewise writes the Source part first and then
 * the two added fields, and the parcel constructor reads them in the same order.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedSource extends Source {
	
	/**
	 * A null json leaves all four counters unchanged, while a missing key sets that counter to 0.
	 */
	public static class Count implements Parcelable, JsonModel, Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		
		public int views;
		
		public int favorites;
		
		public int replies;

		public int shares;

		public Count() {}
		
		/**
		 * Unlike the other copy methods, a failed clone here gives a new zeroed Count instead of
		 * null. The four int fields make the clone independent of the original.
		 */
		public Count copy() {
			Count ret = null;
			try {
				ret = (Count) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				ret = new Count();
			}
			return ret;
		}

		@Override
		public Object clone() {
			return copy();
		}
		
		@Override
		public Count parseJson(JSONObject json) {
			if (json != null) {
				views = json.optInt("views");
				favorites = json.optInt("favorites");
				replies = json.optInt("replies");
				shares = json.optInt("shares");
			}
			return this;
		}

		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(this)
					.add("views", views)
					.add("favorites", favorites)
					.add("replies", replies)
					.add("shares", shares)
					.toString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(views);
			dest.writeInt(favorites);
			dest.writeInt(replies);
			dest.writeInt(shares);
		}

		/**
		 * Reads follow writeToParcel's order: views, favorites, replies, shares.
		 */
		private Count(Parcel p) {
			views = p.readInt();
			favorites = p.readInt();
			replies = p.readInt();
			shares = p.readInt();
		}
		
		public static final Parcelable.Creator<Count> CREATOR = new Parcelable.Creator<Count>() {
			@Override
			public Count[] newArray(int size) {
				return new Count[size];
			}

			@Override
			public Count createFromParcel(Parcel p) {
				return new Count(p);
			}
		};
	}

	public boolean isFavorite;

	public Count count = new Count();

	public FeedSource() {}

	/**
	 * Copies references, not contents: user, attachment and count are shared with source
	 * afterwards, so updating count through one object changes it for both.
	 */
	public void copyFrom(FeedSource source) {
		id = source.id;
		user = source.user;
		attachment = source.attachment;
		createdAt = source.createdAt;
		isFavorite = source.isFavorite;
		count = source.count;
	}
	
	@Override
	public FeedSource copy() {
		// The cast holds only if Source.copy() returns an object whose runtime class is
		// FeedSource.
		return (FeedSource) super.copy();
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public FeedSource parseJson(JSONObject json) {
		super.parseJson(json);
		// json is dereferenced directly here, so it must not be null.
		isFavorite = json.optBoolean("is_favorite");
		count.parseJson(json.optJSONObject("count"));
		JSONObject source = json.optJSONObject("source");
		// A nested "source" object overrides createdAt after the base parse; if it lacks
		// created_at, createdAt becomes 0.
		if (source != null) createdAt = source.optLong("created_at");
		return this;
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.addValue(super.toString())
			.add("is_favorite", isFavorite)
			.add("count", count)
			.toString();
	}

	
	///////////////////////////////////////////////////////////
	//
	//	Parcelable related functions
	//
	//////////////////////////////////////////////////////////
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base Source fields go first so that FeedSource(Parcel) can read them through
		// super(p) before its own two fields.
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (isFavorite ? 1 : 0));
		dest.writeParcelable(count, flags);
	}

	FeedSource(Parcel p) {
		super(p);
		isFavorite = p.readByte() != 0;
		count = p.readParcelable(Count.class.getClassLoader());
	}

	public static final Parcelable.Creator<FeedSource> CREATOR = new Parcelable.Creator<FeedSource>() {
		@Override
		public FeedSource[] newArray(int size) {
			return new FeedSource[size];
		}

		@Override
		public FeedSource createFromParcel(Parcel p) {
			return new FeedSource(p);
		}
	};

}
