/*
 * Keeps tag strings in list order, fills them from a JSON array, and turns them back into a
 * JSONArray. Only the array form of parsing is supported.
 */
package com.talrato.moment.rest.model;

import java.util.ArrayList;

import com.talrato.moment.util.json.JsonParsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tags extends ArrayList<String> implements JsonParsable {

	@Override
	public Tags parseJSON(JSONObject json) {
		// The object form always throws, so callers must pass the JSONArray overload.
		throw new IllegalStateException("Doesn't support fromJSONObject(JSONObject) in Tags");
	}
	public Tags parseJSON(JSONArray json) {
		try {
			if (json != null) {
				int len = json.length();
				for (int i = 0; i < len; i++) {
					// Items are appended, so parsing twice into one instance adds to it. A failing
					// getString ends the loop but keeps the items added before it.
					add(json.getString(i));
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
	public Tags parseJSONArray(JSONArray json) {
		return parseJSON(json);
	}
	public JSONArray toJSON() {
		return new JSONArray(this);
	}
}
