/*
 * A tag search hit tied to a place, exchanged as the two-element JSON array [[tag, count],
 * placeArray]. deflate reads this shape and toJSONArray builds it.
 */
package com.talrato.moment.sdk.model.search;

import com.talrato.moment.sdk.model.poi.Place;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class PlaceTagSearchResult extends TagSearchResult {
	/** 次數. (遮蔽父類別的欄位) */
	public int count;

	/** 標籤. (遮蔽父類別的欄位) */
	public String tag;

	/** 地點. */
	public Place place = new Place();

	public JSONArray toJSONArray() {
		return new JSONArray()
			.put(new JSONArray().put(tag).put(count))
			.put(place.toJSONArray())
		;
	}

	public static PlaceTagSearchResult deflate(JSONArray json) {
		PlaceTagSearchResult result = new PlaceTagSearchResult();
		if (json != null) {
			JSONArray tagEtc = json.optJSONArray(0);
			// deflate fills only this class's tag and count. The hidden superclass fields keep ""
			// and 0, and category stays "#".
			result.tag = tagEtc.optString(0);
			result.count = tagEtc.optInt(1);

			result.place.fromJSONArray(json.optJSONArray(1));
		}

		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) return true;
		if (o instanceof PlaceTagSearchResult) {
			PlaceTagSearchResult that = (PlaceTagSearchResult)o;
			// count is left out of the comparison, matching hashCode, which uses only tag and
			// place.
			return Objects.equal(that.tag, this.tag) && Objects.equal(that.place, this.place);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(tag, place);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("tag", tag)
			.add("stats", count)
			.add("location",  place)
			.toString();
	}
}
