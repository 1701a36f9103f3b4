/*
 * Holds one tag, its count and its category, filled from a JSON object and passed between Android
 * components as a Parcelable. Which key the object carries, "tag" or "utag", decides the category.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.rest.enums.TagCategory;
import com.talrato.moment.util.json.JsonParsable;

import org.json.JSONObject;

public class TagCount implements Parcelable, JsonParsable {
	public TagCategory category = TagCategory.HASHTAG;
	public String tag = "";
	public int count;

	public TagCount() {}
	
	private TagCount(Parcel source) {
		tag = source.readString();
		count = source.readInt();
		// The category travels as its enum name. valueOf throws if the name matches no TagCategory
		// constant.
		category = TagCategory.valueOf(source.readString());
	}

	@Override
	public TagCount parseJSON(JSONObject json) {
		if (json != null) {
			// "tag" is checked first, so an object with both keys becomes a hashtag. With neither
			// key, category and tag keep their previous values, but count is still overwritten (0
			// when absent).
			if (json.has("tag")) {
				category = TagCategory.HASHTAG;
				tag = json.optString("tag");
			} else if (json.has("utag")) {
				category = TagCategory.USERTAG;
				tag = json.optString("utag");
			}
			count = json.optInt("count");
		}
		return this;
	}

	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (tag, count, then category) must match the order the Parcel constructor reads.
		dest.writeString(tag);
		dest.writeInt(count);
		dest.writeString(category.name());
	}
	
	public static final Creator<TagCount> CREATOR = new Creator<TagCount>() {
		public TagCount createFromParcel(Parcel source) {return new TagCount(source);}
		public TagCount[] newArray(int size) {return new TagCount[size];}
	};
}
