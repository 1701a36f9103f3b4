/*
 * Stand-in for Google Maps' UiSettings (play-services-maps, replaced here as a whole): which
 * controls and gestures the map offers. The stand-in's view draws no controls; it pans with the
 * scroll gesture and zooms with the pinch gesture while those are on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls = true;
    boolean compass = true;
    boolean myLocationButton = true;
    boolean scrollGestures = true;
    boolean indoorLevelPicker = true;
    boolean tiltGestures = true;
    boolean rotateGestures = true;
    boolean zoomGestures = true;
    boolean mapToolbar = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
