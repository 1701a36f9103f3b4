/*
 * Map fragment that reports single taps on the map to a listener as pixel coordinates.
 * onCreateView wraps the map view in a TapLayout, whose gesture detector sees each touch before
 * the map does. onAttach requests the map, and setupMap then takes over marker clicks so the map's
 * own handling is skipped. The listener is set from outside and dropped in onDestroy, after which
 * taps are ignored.
 */
package com.talrato.moment.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrato.moment.base.ClickThrottle;
import com.talrato.moment.base.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

public class TapMapFragment extends SupportMapFragment {
    private static final String TAG = "b";
    private GoogleMap map;
    private OnMapTapListener tapListener;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = new TapLayout(getContext());
        layout.addView(mapView);

        return layout;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        getMapAsync(googleMap -> setupMap(googleMap));
    }

    private void setupMap(GoogleMap map) {
        this.map = map;

        // Returning true marks the marker click as handled, so the map skips its default reaction,
        // such as showing the info window or moving the camera.
        map.setOnMarkerClickListener(marker -> {
            return consumeMarkerClick(marker);
        });
    }

    private static boolean consumeMarkerClick(Marker marker) { return true; }

    @Override public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
    }

    @Override public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    @Override public void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart");
    }

    @Override public void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        tapListener = null;
    }

    public void setTapListener(OnMapTapListener tapListener) {
        this.tapListener = tapListener;
    }

    private class TapLayout extends FrameLayout {
        private GestureDetector gestureDetector;
        private GestureDetector.SimpleOnGestureListener tapGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapConfirmed(final MotionEvent event) {
                // With no listener the tap is reported as not handled. This also covers taps that
                // arrive after onDestroy has cleared the listener.
                if (tapListener == null) {
                    return false;
                } else {
                    // The tap is run through ClickThrottle, and its result becomes the detector's
                    // return value.
                    return ClickThrottle.runThrottled(() -> handleTap(event));
                }
            }

            private void handleTap(MotionEvent event) {
                tapListener.onTap((int) event.getX(), (int) event.getY());
            }
        };

        public TapLayout(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, tapGestureListener);
        }

        @Override public boolean dispatchTouchEvent(MotionEvent ev) {
            // When the detector reports the event handled, the event is kept from the map and
            // false is returned. Every other event goes through normal dispatch to the map view.
            if (gestureDetector.onTouchEvent(ev)) {
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    public interface OnMapTapListener {
        boolean onTap(int mapX, int mapY);
    }
}
