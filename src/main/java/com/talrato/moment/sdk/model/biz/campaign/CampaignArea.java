/*
 * A circular area with a centre latitude and longitude and an integer radius, read from the "y",
 * "x" and "r" JSON keys. It has helpers to measure the distance to a point and test that distance
 * against the radius.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import com.talrato.moment.util.LocationUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.maps.android.SphericalUtil;

import java.io.Serializable;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class CampaignArea implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public int radius;

	@Override
	public CampaignArea clone() {
		try {
			// A field-by-field copy is a full copy here because every field is a primitive.
			return (CampaignArea) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("position", "lat/lng: (" + latitude + "," + longitude + ")").add("radius", radius).toString();
	}

	public Object fromJSONObject(JSONObject jo) {
		try {
			latitude = Double.parseDouble(jo.optString("y"));
			longitude = Double.parseDouble(jo.optString("x"));
			radius = jo.optInt("r");
		}
		catch(Exception e) {
			// stops at the first missing or malformed coordinate
		}
		return this;
	}
	
	public boolean isValid() {
		return LocationUtils.bothNonZero(latitude, longitude);
	}

	public LatLng position() {
		return new LatLng(latitude, longitude);
	}
	
	public void setPosition(LatLng position) {
		this.latitude = position.latitude;
		this.longitude = position.longitude;
	}

	public boolean inRange(double dist) {
		// The test is inclusive: with a radius of 500, a distance of exactly 500.0 is in range.
		return dist <= radius;
	}

	public double distance(LatLng position) {
		// SphericalUtil returns metres, so inRange(distance(p)) treats the radius as metres.
		return SphericalUtil.computeDistanceBetween(position, position());
	}
}
