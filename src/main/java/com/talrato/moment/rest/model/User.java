/*
 * Models a user, with a nested Count of activity counters and a profile, read from server JSON and
 * moved between components as a Parcelable or Serializable. parseJSON takes the identity fields
 * from a nested "user" object or from the top level, and hands the counters and profile to their
 * own parsers. Parcel writing and reading share one fixed field order. toJSON emits only the
 * identity fields.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.json.JsonParsable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable, JsonParsable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public String id = "";
	public String uid = "";
	public String name = "";
	public boolean isFollowing;
	public boolean isNotifiable; // 是否被提醒
	/**
	 * These start non-null so parseJSON and the Parcel constructor can fill them in place.
	 */
	public Count count = new Count();
	public Profile profile = new Profile();
	public Coordinates coordinates = new Coordinates();

	public static class Count implements Parcelable, JsonParsable, Serializable, Cloneable {
		private static final long serialVersionUID = 1L;
		
		public int followings;
		public int followers;
		public int posts;
		public int publics;
		public int privates;
		public int favorites;
		public int shares;

		public Count() {}

		/**
		 * Reads the seven ints in the same order writeToParcel writes them.
		 */
		private Count(Parcel source) {
			this.followings = source.readInt();
			this.followers = source.readInt();
			this.posts = source.readInt();
			this.publics = source.readInt();
			this.privates = source.readInt();
			this.favorites = source.readInt();
			this.shares = source.readInt();
		}
		
		@Override
		public Object clone() { return copy(); }
		
		/**
		 * The field-by-field copy of super.clone is independent of the original here, because
		 * every field is a primitive int.
		 */
		public Count copy() { Count o = null; try { o = (Count)super.clone(); } catch (CloneNotSupportedException e) { e.printStackTrace(); } return o; }
		
		@Override
		public Count parseJSON(JSONObject json) {
			if (json != null) {
				// optInt yields 0 for a missing key. A null json leaves every counter unchanged.
				this.followings = json.optInt("followings");
				this.followers = json.optInt("followers");
				this.posts = json.optInt("posts");
				this.publics = json.optInt("public");
				// The publics counter comes from the JSON key "public".
				this.privates = json.optInt("privates");
				this.favorites = json.optInt("favorites");
				this.shares = json.optInt("shares");
			}
			return this;
		}

		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(this).add("followings", followings).add("followers", followers).add("posts", posts).add("publics", publics).add("privates", privates).add("favorites", favorites).add("shares", shares).toString();
		}

		@Override
		public int describeContents() {return 0;}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(followings);
			dest.writeInt(followers);
			dest.writeInt(posts);
			dest.writeInt(publics);
			dest.writeInt(privates);
			dest.writeInt(favorites);
			dest.writeInt(shares);
		}
		
		public static final Creator<Count> CREATOR = new Creator<Count>() {
			public Count createFromParcel(Parcel source) {return new Count(source);}
			public Count[] newArray(int size) {return new Count[size];}
		};
	}
	
	public User() {}
	
	/**
	 * The order must match writeToParcel: three strings, two flag bytes, the Count, then the
	 * profile map. Any nonzero byte reads back as true. coordinates is neither written nor read,
	 * so a rebuilt User keeps a new Coordinates.
	 */
	public User(Parcel source) {
		this.id = source.readString();
		this.uid = source.readString();
		this.name = source.readString();
		this.isFollowing = source.readByte() != 0;
		this.isNotifiable = source.readByte() != 0;
		this.count = (Count)source.readParcelable(Count.class.getClassLoader());
		// readMap fills the profile instance made by the field initializer rather than replacing
		// it.
		source.readMap(profile, Profile.class.getClassLoader());
	}
	
	public User(String sid) {
		this.id = sid;
	}

	@Override
	public Object clone() { return copy(); }
	
	/**
	 * super.clone copies references, so the clone shares count, profile and coordinates with the
	 * original, and a counter changed on one shows on both.
	 */
	public User copy() { User o = null; try { o = (User)super.clone(); } catch (CloneNotSupportedException e) { e.printStackTrace(); } return o; }
	
	@Override
	public boolean equals(Object obj) {
		// Two users are equal when they are the same instance or have equal ids. The other user's
		// id must not be null, or equals throws.
		return super.equals(obj) || (obj instanceof User && ((User)obj).id.equals(id));
	}
	
	@Override
	public User parseJSON(JSONObject json) {
		if (json != null) {
			// identity fields may be wrapped in a nested "user" object
			JSONObject user = json.optJSONObject("user");
			// Only the identity fields come from the nested object, while the flags and counters
			// are always read from the outer one. For example,
			// {"user":{"id":"7"},"is_following":true} gives id "7" and isFollowing true.
			if (user != null) {
				this.id = user.optString("id");
				this.uid = user.optString("uid");
				this.name = user.optString("name");
			} else {
				this.id = json.optString("id");
				this.uid = json.optString("uid");
				this.name = json.optString("name");
			}
			this.isFollowing = json.optBoolean("is_following");
			// isNotifiable comes from the key "is_attention"; a missing key gives false.
			this.isNotifiable = json.optBoolean("is_attention");
			// optJSONObject returns null when "count" is absent, and Count.parseJSON then leaves
			// the existing counters as they are.
			this.count.parseJSON(json.optJSONObject("count"));
			this.profile.parseJson(json.optJSONObject("profile"));
		}
		return this;
	}

	public User parseJson(JSONObject json) {
		return parseJSON(json);
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			// put returns the same JSONObject, which allows the chain. A JSONException logs a
			// trace and returns whatever was added so far.
			json.put("id", id).put("uid", uid).put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this).add("id", id).add("uid", uid).add("name", name).add("is_following", isFollowing).add("is_notifyable", isNotifiable).add("count", count).add("profile", profile).add("coordinates", coordinates).toString();
	}
	
	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(name);
		// Each boolean takes one byte, 1 or 0, which the Parcel constructor reads back with a != 0
		// test.
		dest.writeByte((byte)(isFollowing ? 1 : 0));
		dest.writeByte((byte)(isNotifiable ? 1 : 0));
		dest.writeParcelable(count, flags);
		dest.writeMap(profile);
	}
	
	public static final Creator<User> CREATOR = new Creator<User>() {
		public User createFromParcel(Parcel source) {return new User(source);}
		public User[] newArray(int size) {return new User[size];}
	};
}
