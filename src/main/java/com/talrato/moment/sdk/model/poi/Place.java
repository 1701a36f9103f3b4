/*
 * Models a point of interest with an id, name, address, weight, three type strings and a LatLng
 * position. It converts to and from a nine-slot JSON array and supports Java serialization.
 * Because position is transient, writeObject and readObject append and restore its two doubles
 * after the default fields, and clone relies on that path for a deep copy. equals and hashCode
 * both compare ids without regard to case.
 */
package com.talrato.moment.sdk.model.poi;

import android.content.Context;
import android.text.TextUtils;

import com.talrato.moment.base.BytesOutputStream;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Place implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "Place";
	public String id = "";
	public String name = "";
	public String address = "";
	public float weight;
	public String type = "";
	public String aType = "";
	public String pType = "";
	/**
	 * Transient, so default serialization skips it and the LatLng travels as two raw doubles
	 * instead.
	 */
	public transient LatLng position = new LatLng(0, 0);

	// the position is transient, so it is written by hand
	private void writeObject(ObjectOutputStream o) throws IOException {
		o.defaultWriteObject();
		o.writeDouble(position.latitude);
		o.writeDouble(position.longitude);
	}

	private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
		o.defaultReadObject();
		// Arguments are evaluated left to right, so latitude is read first, matching the order in
		// writeObject.
		position = new LatLng(o.readDouble(), o.readDouble());
	}

	public static Place deflate(JSONArray data) {
		return new Place().fromJSONArray(data);
	}

	/**
	 * Slots are 0 id, 1 lat, 2 lng, 3 name, 4 address, 5 weight, 6 type, 7 aType and 8 pType, the
	 * same order toJSONArray writes. A null array leaves every default in place.
	 */
	public Place fromJSONArray(JSONArray data) {
		if (data != null) {
			id = data.optString(0);
			name = data.optString(3);
			address = data.optString(4);

			try {
				String lat = data.optString(1);
				String lng = data.optString(2);
				// Position changes only when both coordinates are present and parse. A parse
				// failure is swallowed and the previous position is kept.
				if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
					// Latitude goes through LocationUtils.clampLatitude and back to a string
					// before the LatLng is built. Longitude is used as parsed.
					lat = String.valueOf(LocationUtils.clampLatitude(Double.parseDouble(lat)));
					position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
				}
			} catch (Exception ex) {}

			try {
				String w = data.optString(5);
				// A missing or unparseable weight leaves the current value, which is 0 on a new
				// Place.
				if (!TextUtils.isEmpty(w)) weight = Float.parseFloat(w);
			} catch (Exception ez) {}

			type = data.optString(6);
			aType = data.optString(7);
			pType = data.optString(8);
		}
		return this;
	}

	public boolean hasValidName() {
		return !TextUtils.isEmpty(name);
	}

	public boolean hasValidPosition() {
		// A coordinate of exactly 0 on either axis counts as invalid, so points on the equator or
		// the prime meridian also fail.
		return position.latitude != 0 && position.longitude != 0;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) || (o instanceof Place && ((Place)o).id.equalsIgnoreCase(id));
	}

	/**
	 * Makes a deep copy by serializing to an in-memory stream and reading it back. On IOException
	 * or ClassNotFoundException it prints the stack trace and returns null.
	 */
	public Place clone() {
		try {
			BytesOutputStream bos = new BytesOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			oos.flush();
			oos.close();

			ObjectInputStream ois = new ObjectInputStream(bos.toInputStream());
			return (Place)ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : caseInsensitiveHash(id);
	}

	// Folds each char the same way equalsIgnoreCase compares it, so equal ids hash alike.
	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	public JSONObject toJSONObject() {
		throw new UnsupportedOperationException("Method not implemented.");
	}

	/**
	 * Coordinates and weight are written as strings, which fromJSONArray parses back.
	 */
	public JSONArray toJSONArray() {
		return new JSONArray().put(id).put(String.valueOf(position.latitude)) //
		        .put(String.valueOf(position.longitude)) //
		        .put(name).put(address).put(String.valueOf(weight)).put(type).put(aType).put(pType);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("position", position).add("name", name).add("address", address).add("weight", weight).add("type", type).add("a_type", aType).add("p_type", pType).toString();
	}

	public static int getIcon(Context context, String type) {
		// Looks up a drawable named poi_icon_ followed by the type; for example, type "cafe" gives
		// poi_icon_cafe.
		return ViewUtils.getResourceId(context, "drawable", String.format("poi_icon_%s", type));
	}

}
