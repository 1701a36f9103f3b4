/*
 * Fills success and points in place from a JSON object; a null object leaves both unchanged.
 */
package com.talrato.moment.sdk.model;

import org.json.JSONObject;

public class PointsResult {
	public boolean success;
	public int points;

	public PointsResult fromJson(JSONObject j) {
		if(j!=null) {
			success = j.optBoolean("success");
			points = j.optInt("points");
		}
		return this;
	}
}
