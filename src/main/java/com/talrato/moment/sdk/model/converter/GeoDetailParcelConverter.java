/*
 * Writes and reads a GeoInfo.Detail field by field for Parceler, in this order: closed flag,
 * phone, website, UTC offset, wrapped business hours, then optional bounds. fromParcel reads in
 * exactly the order toParcel writes, so a change to one must be matched in the other.
 */
package com.talrato.moment.sdk.model.converter;

import android.os.Parcel;

import com.talrato.moment.sdk.model.poi.BusinessHours;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.parceler.ParcelConverter;
import org.parceler.Parcels;

public class GeoDetailParcelConverter implements ParcelConverter<GeoInfo.Detail> {

	@Override
	public void toParcel(GeoInfo.Detail detail, Parcel out) {
		// The flag travels as a byte of 1 or 0, and fromParcel treats any nonzero byte as true.
		out.writeByte((byte)(detail.closed?1:0));
		out.writeString(detail.phone);
		out.writeString(detail.website);
		out.writeInt(detail.utcOffset);
		out.writeParcelable(Parcels.wrap(detail.businessHours), 0);
		// a marker of -1 means no bounds follow
		if(detail.bounds!=null) {
			// fromParcel only compares this marker with -1, so the value 4 simply signals that
			// four doubles follow.
			out.writeInt(4);
			out.writeDouble(detail.bounds.southwest.latitude);
			out.writeDouble(detail.bounds.southwest.longitude);
			out.writeDouble(detail.bounds.northeast.latitude);
			out.writeDouble(detail.bounds.northeast.longitude);
		} else {
			out.writeInt(-1);
		}
	}
	
	@Override
	public GeoInfo.Detail fromParcel(Parcel in) {
		GeoInfo.Detail d = new GeoInfo.Detail();
		d.closed = in.readByte()!=0;
		d.phone = in.readString();
		d.website = in.readString();
		d.utcOffset = in.readInt();
		d.businessHours = Parcels.unwrap(in.readParcelable(BusinessHours.class.getClassLoader()));
		if(in.readInt()!=-1) {
			// Java evaluates arguments left to right, so the doubles come back as southwest
			// latitude and longitude, then northeast latitude and longitude.
			d.bounds = new LatLngBounds(new LatLng(in.readDouble(),in.readDouble()),new LatLng(in.readDouble(),in.readDouble()));
		}
		return d;
	}
}
