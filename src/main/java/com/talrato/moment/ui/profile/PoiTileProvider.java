/*
 * Renders map snapshots that show points of interest around the current map view. makeSnapshot
 * asks the Geo API for places inside the visible bounds for the stored user and parses two lists
 * from the JSON answer. It then drops from the second list any point whose id is already in the
 * first and hands both lists to showLocations. That method posts populate to the map view, which
 * adds one circle marker per point and then calls snapshot with the caller's callback. Circle
 * icons are shared through a per-instance cache keyed by color, and release empties that cache
 * before the superclass release runs.
 */
package com.talrato.moment.ui.profile;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;

import androidx.annotation.ColorInt;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ResourceUtils;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.MapSnapshotter;
import com.talrato.moment.map.marker.MarkerCreator;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.PoiTileUtils;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PoiTileProvider extends MapSnapshotter {
    final private static String logTag = "";
    /**
     * Holds at most 20 icons. Only the color goes into the key because every icon is drawn with
     * the same marker_dot_size diameter.
     */
    private final LruCache<String, com.google.android.gms.maps.model.BitmapDescriptor> markerIconCache = new LruCache<>(20);

    private final User user;

    public PoiTileProvider(Rect mapViewSize, User user) {
        super(mapViewSize);
        this.user = user;
    }

    @Override public void makeSnapshot(GoogleMap map, LatLng mapCenter, float mapZoomLevel, ValueConsumer<Bitmap> callback) {
        final int zoomLevel = PoiTileUtils.zoomToLevel(mapZoomLevel);
        PoiTileUtils.toGridPoint(zoomLevel, mapCenter.latitude, mapCenter.longitude);

        // The query covers exactly what the map shows when this line runs. Moving the map while
        // the request is in flight does not change it.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        // The answer arrives asynchronously and only a result is handled. This method never calls
        // the callback by itself, so the callback runs only once a result has been parsed and
        // drawn.
        Geo.queryBoundsByKeyword(user.id, bounds)
                .then(new ResponseHandler<JSONObject>() {

                    @Override public void onResult(JSONObject response) {
                                List<PointOfInterest> majorPois = PoiTileUtils.parsePois(response, "");
                                Logger.debug(logTag, "- queryMapTiles:major:received:" + majorPois.size() + " items.");

                                List<PointOfInterest> minorPois = PoiTileUtils.parsePois(response, "");
                                Logger.debug(logTag, "- queryMapTiles:minor:received:" + minorPois.size() + " items.");

                            // The ids are kept in a List, so each contains check scans the whole
                            // list; 3 major and 4 minor points cost up to 12 comparisons. Example:
                            // major ids [a, b] and minor ids [b, c] leave the minor list as [c]
                            // with removeCount 1.
                            List<String> majorPoiIds = Stream.fromList(majorPois).map(PointOfInterest::getId).collect(Collectors.toList());
                            int removeCount = 0;
                            // The explicit iterator is what allows removal inside the loop.
                            // Calling minorPois.remove from a for-each loop would throw
                            // ConcurrentModificationException.
                            Iterator<PointOfInterest> iter = minorPois.iterator();
                            while (iter.hasNext()) {
                                PointOfInterest minPoi = iter.next();
                                if (majorPoiIds.contains(minPoi.getId())) {
                                    // drop a minor poi that is already among the major ones
                                    iter.remove();
                                    ++removeCount;
                                }
                            }
                            if (removeCount > 0) {
                                Logger.debug(logTag, "- queryMapTiles:" + removeCount + " duplicate pois are removed.");
                            }

                        showLocations(map, majorPois, minorPois, callback);
                    }
                });
    }

    @Override public void release() {
        markerIconCache.evictAll();
        super.release();
    }

    private void showLocations(GoogleMap map, Collection<PointOfInterest> majorLocations, Collection<PointOfInterest> minorLocations, ValueConsumer<Bitmap> callback) {
        Logger.debug(logTag, "- onLocationsLoaded { major: " + majorLocations.size() + ", minor: " + minorLocations.size() + " }");
        // A release before the answer has dropped the view; then nothing is drawn.
        if (getMapView() != null) getMapView().post(() -> populate(map, majorLocations, minorLocations, callback));
    }

    /**
     * Majors are added before minors, and the snapshot is requested only after every marker from
     * both collections has been added.
     */
    private void populate(GoogleMap map, Collection majorLocations, Collection minorLocations, ValueConsumer callback) {
        addMarkers(map, majorLocations);
        addMarkers(map, minorLocations);

        snapshot(callback);
    }

    private void addMarkers(GoogleMap map, Collection<PointOfInterest> locations) {
        // The color bundle is read from the XML resource once per collection, so one snapshot
        // reads it twice.
        final Bundle colorMap = ResourceUtils.readBundle(getMapView().getResources(), R.xml.poi_icon_colors);
        Stream.fromIterable(locations).forEach(location -> addMarker(colorMap, map, location));
    }

    private void addMarker(Bundle colorMap, GoogleMap map, PointOfInterest poi) {
        // Bundle.getInt returns 0 when a place type has no entry, so all such points share the one
        // icon cached under that value.
        final @ColorInt int color = colorMap.getInt(poi.place.type);
        final int diameter = ViewUtils.getPixelOffset(R.dimen.marker_dot_size);
        String key = String.valueOf(color);
        com.google.android.gms.maps.model.BitmapDescriptor markerIcon = markerIconCache.get(key);
        // On a cache miss the circle bitmap is built and wrapped once. It is then reused for every
        // later point of the same color until the cache evicts it.
        if (markerIcon == null) {
            markerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(MarkerCreator.createCircleBitmap(diameter, color));
            markerIconCache.put(key, markerIcon);
        }

        addMarker(map, poi.getPosition(), markerIcon);
    }
}
