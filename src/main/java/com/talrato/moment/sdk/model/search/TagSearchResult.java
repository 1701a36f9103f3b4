/*
 * A tag with its hit count and a category mark. It is filled either from a [tag, count] JSON array
 * or from a JSON object keyed by tag or utag.
 */
package com.talrato.moment.sdk.model.search;

import com.google.common.base.MoreObjects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

/** 標籤搜尋結果. */
@Parcel
public class TagSearchResult {
	/** 標籤. */
	public String tag = "";

	/** 次數. */
	public int count;

	/** 搜尋種類. */
	public String category = "#";

	public static TagSearchResult deflate(JSONArray json) {
		TagSearchResult result = new TagSearchResult();
		if (json != null) {
			result.tag = json.optString(0);
			result.count = json.optInt(1);
		}
		return result;
	}

	public TagSearchResult fromJSONObject(JSONObject json) {
		if (json != null) {
			// A tag key sets category "#" and a utag key sets "@". With neither key, tag and
			// category stay as they were, while count is always taken from stats and is 0 if
			// absent.
			if (json.has("tag")) { // keyword
				category = "#";
				tag = json.optString("tag");
			} else if (json.has("utag")) { // user
				category = "@";
				tag = json.optString("utag");
			}
			count = json.optInt("stats");
		}
		return this;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("tag", tag)
			.add("stats", count)
			.add("category", category)
			.toString();
	}
}
