/*
 * Models a feed entry and assembles it from one JSON object, handing the nested parts to
 * Coordinates, FeedPrivacy, FeedSource, Tags, Reply and FavoriteBy. parseJson fills the plain
 * fields, then each nested model, then normalizes category and backfills source.id. Because the
 * reply and privacy lists are appended to, it should run once on a fresh instance. equals and
 * hashCode treat the id alone as identity. The Parcel form writes every field in a fixed order
 * that the parcel constructor reads back, with provider sent as a serialized enum.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talrato.moment.util.JsonFileIo;
import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Feed implements Parcelable, JsonModel, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String id = "";

	public String description = "";

	public String url = "";
	
	public long createdAt;

	public Coordinates coordinates = new Coordinates();
	
	public FeedPrivacy privacy = new FeedPrivacy();

	public FeedSource source = new FeedSource();

	public String category = "0";
	
	public Tags hashtags = new Tags();
	
	public Tags usertags = new Tags();
	
	public List<Reply> replies = new ArrayList<Reply>();
	
	public FavoriteBy favoriteBy = new FavoriteBy();
	
	public enum Provider {FEED, REPOST, AD}
	/**
	 * parseJson never sets provider; it stays FEED unless the two-argument constructor or a parcel
	 * sets it.
	 */
	public Provider provider = Provider.FEED;

	public Feed() {}
	
	/**
	 * This is a shallow copy: the clone shares coordinates, privacy, source, both Tags objects,
	 * the replies list and favoriteBy with the original, so a change made through one shows in the
	 * other. Returns null if cloning fails.
	 */
	public Feed copy() {
		Feed ret = null;
		try {
			ret = (Feed) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Object clone() {
		return copy();
	}
	
	public Feed(String id, Provider provider) {
		this.id = id;
		this.provider = provider;
	}

	@Override
	public Feed parseJson(JSONObject json) {
		// json is dereferenced directly, so it must not be null; missing keys give "" or 0.
		id = json.optString("id");
		description = json.optString("description");
		url = json.optString("url");
		createdAt = json.optLong("created_at");
		
		coordinates.parseJson(json.optJSONObject("coordinates"));
		privacy.parseJson(json.optJSONObject("private"));
		// FeedSource reads the whole feed object, not a nested one.
		source.parseJson(json);
		
		category = json.optString("category", "0");
		// Any non-numeric value falls back to "0": "abc" and "" both become "0", while "12" is
		// kept.
		if (TextUtils.isEmpty(category) || !TextUtils.isDigitsOnly(category)) category = "0";

		hashtags.parseJSONArray(json.optJSONArray("tags"));
		usertags.parseJSONArray(json.optJSONArray("uids"));
		
		JSONObject json2 = json.optJSONObject("reply");
		if (json2 != null) try {
			replies.addAll(JsonFileIo.parseList(json2.optJSONArray("data"), Reply.class));
			// The reverse covers the whole list, so data [r1, r2, r3] is stored as [r3, r2, r1]. A
			// failure while parsing or reversing is only printed.
			Collections.reverse(replies);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A missing "favorite" object leaves favoriteBy empty.
		if ((json2 = json.optJSONObject("favorite")) != null) favoriteBy.parseJson(json2);

		// When the JSON gives no source id, the source takes the feed's own id.
		if (TextUtils.isEmpty(source.id)) source.id = id;
		return this;
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("provider", provider)
			.add("description", description)
			.add("url", url)
			.add("created_at", createdAt)
			.add("coordinates", coordinates)
			.add("privacy", privacy)
			.add("source", source)
			.add("category", category)
			.add("tags", hashtags)
			.add("uids", usertags)
			.add("replies", replies)
			.add("favorite_users", favoriteBy)
			.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Two feeds are equal when they are the same object or share an id, which matches hashCode
		// using the id alone.
		return super.equals(o) || (o instanceof Feed && ((Feed) o).id.equals(id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	
	///////////////////////////////////////////////////////////
	//
	//	Parcelable related functions
	//
	//////////////////////////////////////////////////////////

	Feed(Parcel p) {
		// Each read must match writeToParcel's order exactly, since a mismatch shifts every later
		// field.
		id = p.readString();
		description = p.readString();
		url = p.readString();
		createdAt = p.readLong();
		coordinates = p.readParcelable(Coordinates.class.getClassLoader());
		privacy = p.readParcelable(FeedPrivacy.class.getClassLoader());
		source = p.readParcelable(FeedSource.class.getClassLoader());
		category = p.readString();
		p.readList(hashtags, Tags.class.getClassLoader());
		p.readList(usertags, Tags.class.getClassLoader());
		p.readTypedList(replies, Reply.CREATOR);
		favoriteBy = p.readParcelable(FavoriteBy.class.getClassLoader());
		provider = (Provider) p.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeLong(createdAt);
		dest.writeParcelable(coordinates, flags);
		dest.writeParcelable(privacy, flags);
		dest.writeParcelable(source, flags);
		dest.writeString(category);
		dest.writeList(hashtags);
		dest.writeList(usertags);
		dest.writeTypedList(replies);
		dest.writeParcelable(favoriteBy, flags);
		dest.writeSerializable(provider);
	}
	
	public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
		@Override
		public Feed[] newArray(int size) {
			return new Feed[size];
		}

		@Override
		public Feed createFromParcel(Parcel p) {
			return new Feed(p);
		}
	};

}
