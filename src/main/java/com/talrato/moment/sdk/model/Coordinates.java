/*
 * Pairs a LatLng with an ISO country code and offers a clone and a JSON array form of the pair.
 */
package com.talrato.moment.sdk.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Coordinates implements Serializable, Cloneable {

	private static final long	serialVersionUID	= 1L;

	public Coordinates() { }

	public Coordinates(LatLng position, String isoCode) {
		this.position = position;
		this.isoCode = isoCode;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same LatLng; because the class
	 * implements Cloneable the catch branch is not reached.
	 */
	@Override public Coordinates clone() {
        try {
            return (Coordinates)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();

            return null;
        }
	}

	public Coordinates fromJSONObject(JSONObject j) {
		return this;
	}

	public JSONObject toJSONObject() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	/**
	 * Produces strings, e.g. position (48.85, 2.35) with code "FR" gives ["48.85","2.35","fr"].
	 */
	public JSONArray toJSONArray() {
		return new JSONArray().put(String.valueOf(position.latitude)).put(String.valueOf(position.longitude)).put(isoCode.toLowerCase());
	}

	public void update(LatLng coords, String isoCode) {
		this.position = coords;
		this.isoCode = isoCode;
	}

	@Override public String toString() {
		return MoreObjects.toStringHelper(this).add("position", position).add("iso_code", isoCode).toString();
	}

	public LatLng position;
	public String  isoCode = "";


}
