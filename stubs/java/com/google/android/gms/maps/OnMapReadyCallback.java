/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, replaced here as a whole).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
