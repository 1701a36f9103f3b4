/*
 * Stand-in for Google Maps' PointOfInterest (play-services-maps, replaced here as a whole): a place
 * of the base map. The stand-in's ground shows none.
 */
package com.google.android.gms.maps.model;

public final class PointOfInterest {
    public final LatLng latLng;
    public final String placeId;
    public final String name;

    public PointOfInterest(LatLng latLng, String placeId, String name) {
        this.latLng = latLng;
        this.placeId = placeId;
        this.name = name;
    }
}
