/*
 * Holds a total favorite count and a list of users, filled from a JSON object with "total_num" and
 * a "data" array. It is carried in Parcels in that same order.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteBy implements Parcelable, JsonModel, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set from "total_num" independently of users, so it can differ from users.size(), for example
	 * a total of 120 with three entries in data.
	 */
	public int totalNumber;
	
	public List<User> users = new ArrayList<User>();

	public FavoriteBy() {}
	
	public FavoriteBy(Parcel p) {
		totalNumber = p.readInt();
		p.readTypedList(users, User.CREATOR);
	}

	/**
	 * Checks the loaded list, not totalNumber, so a totalNumber of 5 with an empty data array
	 * still reports empty.
	 */
	public boolean isEmpty() {
		return users.isEmpty();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..users.size()-1.
	 */
	public User getUser(int index) {
		return users.get(index);
	}

	@Override
	public FavoriteBy parseJson(JSONObject json) {
		if (json != null) {
			totalNumber = json.optInt("total_num");
			JSONArray array = json.optJSONArray("data");
			if (array != null) {
				// Entries are appended, so a second parse on the same object adds to the users
				// already held.
				for (int i = 0; i < array.length(); ++i) users.add(new User().parseJson(array.optJSONObject(i)));
			}
		}
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(totalNumber);
		dest.writeTypedList(users);
	}
	
	public static final Parcelable.Creator<FavoriteBy> CREATOR = new Parcelable.Creator<FavoriteBy>() {
		@Override
		public FavoriteBy[] newArray(int size) {
			return new FavoriteBy[size];
		}

		@Override
		public FavoriteBy createFromParcel(Parcel p) {
			return new FavoriteBy(p);
		}
	};

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("total_number", totalNumber)
			.add("users", users)
			.toString();
	}
}
