/*
 * Writes a Place as seven fields followed by its position's latitude and longitude, and reads them
 * back in the same order. Position must not be null when writing, because no null marker is
 * written.
 */
package com.talrato.moment.sdk.model.converter;

import android.os.Parcel;

import com.talrato.moment.sdk.model.poi.Place;
import com.google.android.gms.maps.model.LatLng;

import org.parceler.ParcelConverter;

public class PlaceParcelConverter implements ParcelConverter<Place> {

	@Override
	public void toParcel(Place place, Parcel out) {
		out.writeString(place.id);
		out.writeString(place.name);
		out.writeString(place.address);
		out.writeFloat(place.weight);
		out.writeString(place.type);
		out.writeString(place.aType);
		out.writeString(place.pType);
		out.writeDouble(place.position.latitude);
		out.writeDouble(place.position.longitude);
	}
	
	@Override
	public Place fromParcel(Parcel in) {
		Place p = new Place();
		p.id = in.readString();
		p.name = in.readString();
		p.address = in.readString();
		p.weight = in.readFloat();
		p.type = in.readString();
		p.aType = in.readString();
		p.pType = in.readString();
		// Left-to-right argument evaluation reads latitude before longitude, which matches the
		// write order.
		p.position = new LatLng(in.readDouble(), in.readDouble());
		return p;
	}
}
