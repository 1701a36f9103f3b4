/*
 * Models a group with an id, a name, a member count and a member list. It is filled from the JSON
 * keys "gid", "name", "number" and a user array, and moved through Parcels in that order. Equality
 * is by id.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonFileIo;
import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Group implements Parcelable, JsonModel, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String id;
	
	public String name;
	
	/**
	 * Taken from "number" and kept separately from users.size().
	 */
	public int count;
	
	public List<User> users = new ArrayList<User>();

	public Group() {}

	/**
	 * The same object or the same id counts as equal.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) || (o instanceof Group && ((Group) o).id.equals(id));
	}

	@Override
	public Group parseJson(JSONObject json) {
		try {
			if (json != null) {
				id = json.optString("gid");
				name = json.optString("name");
				count = json.optInt("number");
				// The member array is read from "users" when that key exists, otherwise from
				// "user", and the list is replaced rather than appended. If parsing throws, the
				// error is printed and users keeps its previous list, while id, name and count are
				// already set.
				users = JsonFileIo.parseList(json.optJSONArray(json.has("users") ? "users" : "user"), User.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(count);
		dest.writeTypedList(users);
	}


	protected Group(Parcel p) {
		id = p.readString();
		name = p.readString();
		count = p.readInt();
		// createTypedArrayList builds a new list in the order writeTypedList wrote it.
		users = p.createTypedArrayList(User.CREATOR);
	}

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
		
		@Override
		public Group createFromParcel(Parcel p) {
			return new Group(p);
		}
	};
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("name", name)
			.add("count", count)
			.add("users", users)
			.toString();
	}
}
