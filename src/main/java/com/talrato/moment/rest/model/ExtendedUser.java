/*
 * Extends User with a list of suggested users. The list is parsed from "suggest_users" after the
 * base fields and parceled after the base User data, so both directions of the Parcel must handle
 * the super part first.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonFileIo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExtendedUser extends User {

	public List<User> suggestions = new ArrayList<User>();

	public ExtendedUser() {}
	
	/**
	 * super(p) must run first so the User fields are consumed before the suggestion list.
	 */
	ExtendedUser(Parcel p) {
		super(p);
		p.readTypedList(suggestions, User.CREATOR);
	}

	@Override
	public ExtendedUser parseJson(JSONObject json) {
		super.parseJson(json);
		try {
			// Appends rather than replaces, so parsing twice duplicates the suggestions. A failure
			// here is only printed, and the base fields parsed just before stay set.
			suggestions.addAll(JsonFileIo.parseList(json.optJSONArray("suggest_users"), User.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeTypedList(suggestions);
	}
	
	public static final Parcelable.Creator<ExtendedUser> CREATOR = new Parcelable.Creator<ExtendedUser>() {
		@Override
		public ExtendedUser[] newArray(int size) {
			return new ExtendedUser[size];
		}
		@Override
		public ExtendedUser createFromParcel(Parcel p) {
			return new ExtendedUser(p);
		}
	};
}
