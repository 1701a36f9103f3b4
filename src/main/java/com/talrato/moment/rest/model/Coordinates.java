/*
 * Holds a latitude/longitude pair with an ISO code and moves it through Parcels, Java
 * serialization and a two-element JSON array. Callers fill it through the constructors or the set
 * overloads. writeToParcel and the parcel constructor must agree on the order latitude, longitude,
 * isoCode.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.json.JsonModel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coordinates implements Parcelable, JsonModel, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public double latitude;

	public double longitude;

	public String isoCode = "";
	
	public Coordinates() {}
	
	public Coordinates(double lat, double lng, String isoCode) {
		latitude = lat;
		longitude = lng;
		this.isoCode = isoCode;
	}

	/**
	 * latlng[0] is the latitude and latlng[1] the longitude, and an array shorter than two throws
	 * ArrayIndexOutOfBoundsException. The second argument becomes isoCode.
	 */
	public Coordinates(double[] latlng, String group) {
		this(latlng[0], latlng[1], group);
	}

	/**
	 * The fields are primitives and an immutable String, so the shallow clone is independent of
	 * the original. Returns null if cloning fails.
	 */
	public Coordinates copy() {
		Coordinates ret = null;
		try {
			ret = (Coordinates) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public Object clone() {
		return copy();
	}
	
	@Override
	public Coordinates parseJson(JSONObject json) {
		return this;
	}

	/**
	 * Both values are written as strings, not numbers, and isoCode is left out; for example 25.5
	 * and 121.0 give ["25.5","121.0"].
	 */
	public JSONArray toJsonArray() {
		return new JSONArray().put(String.valueOf(latitude)).put(String.valueOf(longitude));
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("latitude", latitude)
			.add("longitude", longitude)
			.add("iso_code", isoCode)
			.toString();
	}

	
	///////////////////////////////////////////////////////////
	//
	//	Parcelable related functions
	//
	//////////////////////////////////////////////////////////
	
	private Coordinates(Parcel p) {
		latitude = p.readDouble();
		longitude = p.readDouble();
		isoCode = p.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(isoCode);
	}
	
	public static final Parcelable.Creator<Coordinates> CREATOR = new Parcelable.Creator<Coordinates>() {
		@Override
		public Coordinates[] newArray(int size) {
			return new Coordinates[size];
		}

		@Override
		public Coordinates createFromParcel(Parcel p) {
			return new Coordinates(p);
		}
	};

	/**
	 * Leaves isoCode unchanged, unlike the array overload, which also sets it.
	 */
	public void set(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void set(double[] latlng, String isoCode) {
		latitude = latlng[0];
		longitude = latlng[1];
		this.isoCode = isoCode;
	}
}
