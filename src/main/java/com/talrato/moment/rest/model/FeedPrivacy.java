/*
 * Describes who can see a feed: a visibility type, a list of included ids and, for the GROUP type,
 * a group. The type travels as its ordinal in JSON and as a serialized enum in Parcels. parseJson
 * appends ids and fills the group only when the type is GROUP. toJson writes the type and ids but
 * not the group.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonFileIo;
import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedPrivacy implements Parcelable, JsonModel, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	// ordinal() as index
	public static enum Type {
		PUBLIC, 
		SPECIFIC, 
		FOLLOWERS, 
		FOLLOWINGS, 
		GROUP;
		
		/**
		 * Maps a wire number back to a constant and returns null outside 0..4; for example 2 gives
		 * FOLLOWERS and 7 gives null. Reordering or inserting constants changes what stored
		 * numbers mean.
		 */
		public static Type fromOrdinal(int ordinal) {
			Type[] all = Type.values();
			return (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : null;
		}
	}

	public Type type;

	public List<String> values;
	
	public Group group = new Group();

	/**
	 * Starts as PUBLIC with an empty list, so toJson works on a new instance.
	 */
	public FeedPrivacy() {
		type = Type.PUBLIC;
		values = new ArrayList<String>();
	}
	
	public FeedPrivacy parseJson(JSONObject json) {
		if (json != null) try {
			// A missing "type" reads as 0, which is PUBLIC. An unknown one keeps the current type.
			type = com.google.common.base.MoreObjects.firstNonNull(Type.fromOrdinal(json.optInt("type")), type);
			// Ids are appended. A JSONException here is printed, and the type set just before
			// stays updated.
			values.addAll(JsonFileIo.parseStringList(json.optJSONArray("include_ids")));
			// The group reads its fields from this same privacy object.
			if (type == Type.GROUP) group.parseJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		try {
			// For example, FOLLOWINGS with ids ["7"] gives {"type":3,"include_ids":["7"]}.
			json.put("type", type.ordinal()).put("include_ids", new JSONArray(values));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(type);
		dest.writeStringList(values);
		dest.writeParcelable(group, flags);
	}

	public static final Parcelable.Creator<FeedPrivacy> CREATOR = new Parcelable.Creator<FeedPrivacy>() {
		@Override
		public FeedPrivacy[] newArray(int size) {
			return new FeedPrivacy[size];
		}

		@Override
		public FeedPrivacy createFromParcel(Parcel p) {
			return new FeedPrivacy(p);
		}
	};
	
	protected FeedPrivacy(Parcel p) {
		// Reads follow writeToParcel's order: type, values, group.
		this.type = (Type) p.readSerializable();
		this.values = p.createStringArrayList();
		this.group = p.readParcelable(Group.class.getClassLoader());
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("type", type)
			.add("values", values)
			.add("group", group)
			.toString();
	}
}
