/*
 * Hosts a simplified Google map for picking a business area. Once the map loads asynchronously it
 * is styled, its toolbar, compass, zoom buttons, rotate and tilt gestures, buildings and indoor
 * views are switched off, and the my-location layer is enabled if permission is held. A
 * MapCallback learns when the map is ready and receives the camera centre each time the camera
 * comes to rest. The camera methods do nothing until the map is ready.
 */
package com.talrato.moment.ui.biz.view;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.LocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class BusinessAreaMapFragment extends SupportMapFragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback {
    private static final String TAG = BusinessAreaMapFragment.class.getSimpleName();

    public interface MapCallback {
        void onReady();
        void onCameraSettled(LatLng center);
    }

    /**
     * Null until onMapReady runs, which is why each camera method checks it.
     */
    private GoogleMap map;
    private MapCallback callback;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requests the map once the view exists; onMapReady receives the instance later.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.setMaxZoomPreference(20.0F);
        map.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);

        map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
        map.setOnCameraMoveListener((GoogleMap.OnCameraMoveListener) this);

        // setMyLocationEnabled throws SecurityException without location permission; the check
        // avoids that, and if it is thrown anyway the stack trace is printed and setup continues.
        try {
            boolean success = LocationService.hasLocationPermission(getContext());
            if (success) {
                map.setMyLocationEnabled(true);
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        // Only a callback set before the map is ready hears onReady; one set later receives only
        // camera events.
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void onCameraMove() {
        Logger.debug(TAG, "onCameraMove ...");
    }

    @Override
    public void onCameraIdle() {
        Logger.debug(TAG, "onCameraIdle ...");

        if (callback != null) {
            // The camera target is the map's centre point at rest, reported after each gesture or
            // animation ends.
            callback.onCameraSettled(map.getCameraPosition().target);
        }
    }

    public void moveCamera(LatLng latLng) {
        if (map != null) {
            // Animates to the point at the current zoom, while centerOn jumps there with a new
            // zoom.
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void zoomTo(int meters) {
        if (map != null) {
            // The metre distance is turned into a zoom level by MapViewUtils.zoomForDistance, the
            // same conversion centerOn uses.
            map.animateCamera(CameraUpdateFactory.zoomTo(MapViewUtils.zoomForDistance(meters)));
        }
    }

    public void setCallback(MapCallback callback) {
        this.callback = callback;
    }

    public void centerOn(LatLng latLng, int meters) {
        Logger.debug(TAG, "centerLocation: " + latLng + ", " + meters);
        if (map != null) {
            float zoom = MapViewUtils.zoomForDistance(meters);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    public void setBoundary(LatLng latLng) {
        Logger.debug(TAG, "setBoundaryCenter: " + latLng);
        if (map != null) {
            // Limits where the camera centre may move to the bounds LocationUtils.boundsAround
            // builds from the point and 1000.0.
            map.setLatLngBoundsForCameraTarget(LocationUtils.boundsAround(latLng, 1000.0));
        }
    }
}
