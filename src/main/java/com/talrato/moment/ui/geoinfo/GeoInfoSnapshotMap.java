/*
 * Renders a map snapshot with a location marker set off from the map centre, using two passes of
 * makeSnapshot: the first shifts the camera, and a later one draws the marker and captures the
 * bitmap. Callbacks are kept per position in snapshotCallbacks, so takeSnapshot registers one and
 * deliverBitmap hands the finished bitmap to it and removes it.
 */
package com.talrato.moment.ui.geoinfo;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.MapSnapshotter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Maps;

import java.util.Map;

public class GeoInfoSnapshotMap extends MapSnapshotter {
    private static final String TAG = "b";

    /**
     * Keyed by LatLng value equality, so there is at most one pending callback per position.
     */
    private final Map<LatLng, ValueConsumer<Bitmap>> snapshotCallbacks = Maps.newHashMap();
    /**
     * Vertical screen shift in pixels; zero means not yet computed, and nothing in this class
     * resets it once set.
     */
    private int pendingOffset;
    
    public GeoInfoSnapshotMap(Rect size) {
        this(size, false);
    }
    public GeoInfoSnapshotMap(Rect size, boolean snapshotDisabled) {
        super(size, snapshotDisabled);
    }
    
    @Override
    public void makeSnapshot(GoogleMap map, LatLng pos, float zoom, ValueConsumer<Bitmap> snapshotCallback) {
        Logger.debug(TAG, "onCameraIdle { position: " + pos + ", zoom: " + zoom + ", offset: " + pendingOffset + ", " + snapshotCallback + " }");
        
        // First pass (offset still 0): compute the offset and move the camera, returning without a
        // snapshot; the capture happens on a later call with a nonzero offset. If the map view
        // height is 0 the offset stays 0 and every call takes this branch.
        if (0 == pendingOffset) {
            computePendingOffset();
            map.moveCamera(CameraUpdateFactory.newLatLng(offsetPosition(pos)));
        } else {
            map.clear();
            map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_mark_location_page))
                    .position(offsetPosition(pos)));
            snapshot(snapshotCallback);
        }
    }
    
    private void computePendingOffset() {
        // Negative 15% of the map view height; for example, a height of 1000 px gives -150.
        pendingOffset = -(int) (getMapView().getHeight() * 0.15f);
    }
    
    /**
     * Converts pos to a screen point, moves it pendingOffset pixels (up, as the offset is
     * negative) and converts back with the map's current projection; with offset -150 the result
     * is the coordinate 150 px above pos on screen.
     */
    private LatLng offsetPosition(LatLng pos) {
        // offset the map center
        Projection proj = getMap().getProjection();
        Point pt = proj.toScreenLocation(pos);
        pt.y += pendingOffset;
        return proj.fromScreenLocation(pt);
    }

    @Override
    public void deliverBitmap(LatLng pos, float zoom, Bitmap bitmap, ValueConsumer<Bitmap> defaultCallback) {
        // The stored callback takes priority over the default, and removing it lets a later
        // request for the same position register afresh. With neither present the bitmap is
        // dropped.
        ValueConsumer<Bitmap> callback = snapshotCallbacks.remove(pos);
        if (callback == null) callback = defaultCallback;
        Logger.error(TAG, "onSnapshot: " + bitmap + " on " + defaultCallback);
        if (callback != null) callback.accept(bitmap);
    }

    @Override
    public void takeSnapshot(ViewGroup info, LatLng pos, float zoom, ValueConsumer<Bitmap> callback) {
        // While a request for pos is pending, only its callback is swapped and no second snapshot
        // starts, so the latest caller receives the single bitmap.
        if (snapshotCallbacks.containsKey(pos)) {
            Logger.error(TAG, "existent key " + pos + " found. replace the callback " + String.valueOf(snapshotCallbacks.get(pos)) + " by " + callback);
            snapshotCallbacks.put(pos, callback);
            return;
        }
        snapshotCallbacks.put(pos, callback);
        super.takeSnapshot(info, pos, zoom, callback);
    }

    @Override
    public void snapshot(ValueConsumer<Bitmap> callback) {
        Logger.error(TAG, "snapshot ... ");
        super.snapshot(callback);
    }
}
