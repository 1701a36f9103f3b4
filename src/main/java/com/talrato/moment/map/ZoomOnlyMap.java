/*
 * Map fragment where the user can only zoom. setupMap turns off scroll, rotate and tilt gestures
 * and the built-in controls, and the map view is wrapped in a ZoomLayout that turns double taps
 * and pinches into camera zooms. setupMap runs once getMapAsync delivers the map, and until then
 * the gesture handlers do nothing. When center is set, zooming keeps it as the focus; otherwise
 * the camera target is used.
 */
package com.talrato.moment.map;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrato.moment.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Wrap the map fragment with its built-in gestures disabled; zooming is done by pinch and double tap only.
 */
public class ZoomOnlyMap extends SupportMapFragment {

    private static final String TAG = "ZoomOnlyMap";
    private GoogleMap map;
    private LatLng center;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = new ZoomLayout(this);
        layout.addView(mapView);

        return layout;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        getMapAsync(googleMap -> setupMap(googleMap));
    }

    private void setupMap(GoogleMap map) {
        this.map = map;
        // Zoom is capped at 20, the same limit the double-tap handler checks.
        map.setMaxZoomPreference(20.0F);
        map.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);

        map.setOnMarkerClickListener(marker -> {
            return consumeMarkerClick(marker);
        });
    }

    private static boolean consumeMarkerClick(Marker marker) {
        // prevent click on marker, so no info window will show
        return true;
    }

    private class ZoomLayout extends FrameLayout {
        private ScaleGestureDetector scaleDetector;
        /**
         * pinchSpan is -1 while no reference span is recorded. onScaleBegin and onScaleEnd reset
         * it, so each pinch starts fresh.
         */
        private float pinchSpan = -1f;
        private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDoubleTap(MotionEvent e) {
                if(map == null) return false;
                float zoomLevel = map.getCameraPosition().zoom;
                // Each double tap zooms in one level, stopping at 20. For example, zoom 19.6
                // becomes min(20.6, 20) = 20. At 20 nothing moves, but the tap is still consumed.
                if (zoomLevel < 20f) {
                    zoomLevel = Math.min(zoomLevel + 1, 20);
                    LatLng location = center != null ? center : map.getCameraPosition().target;
                    map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
                }
                return true;
            }
        };
        private GestureDetector gestureDetector;
        private long lastZoomTime = 0;

        public ZoomLayout(ZoomOnlyMap mapFragment) {
            super(mapFragment.getContext());
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                @Override public boolean onScale(ScaleGestureDetector detector) {
                    if(map == null) return false;
                    // The first scale event of a pinch only records the span. Later events zoom at
                    // most once every 50 ms, by the change since the last recorded span, so small
                    // steps add up between updates.
                    if (pinchSpan == -1) {
                        pinchSpan = detector.getCurrentSpan();
                    } else if (detector.getEventTime() - lastZoomTime >= 50) {
                        lastZoomTime = detector.getEventTime();
                        if (center != null) {
                            // Zooming around the screen point of center keeps that location fixed
                            // on screen instead of the view centre.
                            Point offset = map.getProjection().toScreenLocation(center);
                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomBy(computeZoomDelta(detector.getCurrentSpan(), pinchSpan), offset), 50, null);
                        } else {
                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomBy(computeZoomDelta(detector.getCurrentSpan(), pinchSpan)), 50, null);
                        }
                        pinchSpan = detector.getCurrentSpan();
                    }

                    return false;
                }

                @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
                    pinchSpan = -1f;
                    return true;
                }

                @Override public void onScaleEnd(ScaleGestureDetector detector) { pinchSpan = -1; }
            });

            gestureDetector = new GestureDetector(getContext(), tapListener);
        }

        @Override public boolean dispatchTouchEvent(MotionEvent ev) {
            // double taps are consumed here, multi-touch events go to the scale detector
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
            // Multi-touch events never reach the map itself. Only single-pointer events that are
            // not double taps are dispatched to it.
            if (ev.getPointerCount() > 1) {
                return scaleDetector.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        private float computeZoomDelta(float currentSpan, float previousSpan) {
            // The span ratio is turned into zoom levels with base 1.55. Spreading from 100 to 155
            // px gives +1. Closing from 100 to 50 px gives log(0.5)/log(1.55) ≈ -1.58.
            float zoomPxLog = (float) (Math.log(currentSpan / previousSpan) / Math.log(1.55));
            return zoomPxLog;
        }
    }
}
