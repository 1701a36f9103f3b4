/*
 * Base for map pages shown as a non-interactive overlay. It sets the overlay layout and disables
 * touch on creation. When the map is ready it positions the camera from the arguments, preferring
 * "bounds" over "position", and calls onMapPositioned once the camera has settled.
 */
package com.talrato.moment.map;

import android.os.Bundle;

import com.talrato.moment.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public abstract class OverlayMapPage extends BaseMapPage {
    private static final String TAG = "";

    @Override
    public int getLayoutResId() {
        return R.layout.overlay_map_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touch is turned off in onCreate, before the map is ready.
        setTouchEnabled(false);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        if (getArguments() != null) {
            if (getArguments().containsKey("bounds")) {
                final CameraUpdate update;
                // The camera is fitted to the bounds with zero padding and animated, and
                // onMapPositioned runs when the animation completes.
                update = CameraUpdateFactory.newLatLngBounds((LatLngBounds) getArguments().getParcelable("bounds"), 0);
                animateCameraThen(update, this::onMapPositioned);
            } else if (getArguments().containsKey("position")) {
                // Bundle.getFloat gives 0 when "zoom" is missing. onMapPositioned waits for the
                // next camera idle after the focus.
                focusTargetOnMap((LatLng) getArguments().getParcelable("position"), getArguments().getFloat("zoom"));
                runOnNextCameraIdle(this::onMapPositioned);
            }
        }
    }

    /**
     * Hook for subclasses. It is not called when the arguments hold neither key.
     */
    public void onMapPositioned() {
    }
}
