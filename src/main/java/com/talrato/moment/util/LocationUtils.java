/*
 * Holds static helpers for map coordinates: bounds around a point, coordinate formatting and
 * validation, JSON export of bounds, sorting places by distance, and short address text. Distances
 * and offsets come from SphericalUtil and are in metres.
 */
package com.talrato.moment.util;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class LocationUtils {

    private static final String TAG = "p";

    /**
     * Each corner is radius·√2 from the centre, south-west at bearing 225 and north-east at 45, so
     * the box reaches about radius metres each way; radius 1000 puts corners about 1414 m away.
     */
    public static LatLngBounds boundsAround(LatLng center, double radius) {
        double dist = radius * Math.sqrt(2);
        LatLng southwest = SphericalUtil.computeOffset(center, dist, 225);
        LatLng northeast = SphericalUtil.computeOffset(center, dist, 45);
        return new LatLngBounds(southwest, northeast);
    }

    public static String formatCoordinate(double device) {
        // Locale.ENGLISH forces a dot as decimal separator with six digits, e.g. 1.5 gives
        // "1.500000".
        return String.format(Locale.ENGLISH, "%.6f", device);
    }

    public static LatLng toLatLng(Location location) {
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    public static boolean isValidLatLng(LatLng position) {
        // Rejects null and any point with latitude or longitude exactly 0, so points on the
        // equator or prime meridian count as invalid, not just (0,0).
        return position != null && bothNonZero(position.latitude, position.longitude);
    }

    public static JSONArray boundsToJson(LatLngBounds bounds) {
        // Order is north-east latitude, north-east longitude, south-west latitude, south-west
        // longitude, each as a string.
        JSONArray box = new JSONArray()
            .put(String.valueOf(bounds.northeast.latitude))
            .put(String.valueOf(bounds.northeast.longitude))
            .put(String.valueOf(bounds.southwest.latitude))
            .put(String.valueOf(bounds.southwest.longitude));
        return box;
    }

    public static boolean isSameCoordinate(double oLatitude, double oLongitude, double nLatitude, double nLongitude) {
        // Double.compare treats NaN as equal to NaN but 0.0 and -0.0 as different.
        return Double.compare(oLatitude, nLatitude) == 0 && Double.compare(oLongitude, nLongitude) == 0;
    }

    // compare by place_name
    private static int compareByPlaceName(GeoInfo a, GeoInfo b) {
        return a.place.name.compareTo(b.place.name);
    }

    /**
     * Sorts the given list in place: by place name when current is null, else by distance from
     * current.
     */
    public static void sortByDistance(List<GeoInfo> geoInfos, LatLng current) {
        if (current == null) {
            Collections.sort(geoInfos, (a, b) -> compareByPlaceName(a, b));
        } else {
            List<androidx.core.util.Pair<Double, GeoInfo>> paired = com.google.common.collect.Lists.newArrayList();
            List<GeoInfo> outliers = com.google.common.collect.Lists.newArrayList();
            Logger.debug(TAG, " - current: " + current);
            for (GeoInfo geoInfo : geoInfos) {
                // invalid place position
                if (!geoInfo.hasValidPosition()) {
                    // Places without a valid position can't be measured, so they go to the end in
                    // their original order.
                    outliers.add(geoInfo);
                    continue;
                }
                double distance = SphericalUtil.computeDistanceBetween(current, geoInfo.getPosition());
                paired.add(new androidx.core.util.Pair<>(Double.valueOf(distance), geoInfo));
                Logger.debug(TAG, " - distance: " + distance + ", location: " + geoInfo);
            }

            // Sorted ascending by great-circle distance in metres, then unwrapped back to GeoInfo.
            List<GeoInfo> sorted = Stream.fromList(paired)
                .sorted((a, b) -> compareByDistance(a, b))
                .map(pair -> toGeoInfo(pair))
                .collect(Collectors.toList());

            // outliers should be in the right order already, just append
            if (!outliers.isEmpty())
                sorted.addAll(outliers);

            // The caller's list is refilled, so the result is visible through the same list
            // object.
            geoInfos.clear();
            geoInfos.addAll(sorted);
        }
    }

    private static int compareByDistance(androidx.core.util.Pair<Double, GeoInfo> a, androidx.core.util.Pair<Double, GeoInfo> b) {
        return Double.compare(a.first, b.first);
    }

    private static GeoInfo toGeoInfo(androidx.core.util.Pair<Double, GeoInfo> pair) {
        return pair.second;
    }

    public static String formatAddress(Address addr) {
        List<String> addressParts = com.google.common.collect.Lists.newArrayList();
        // Takes only the first non-empty of admin area, sub-admin area and locality, then adds the
        // country, e.g. "Ontario, Canada"; all empty gives "".
        if (addressParts.isEmpty() && !TextUtils.isEmpty(addr.getAdminArea()))
            addressParts.add(addr.getAdminArea());
        if (addressParts.isEmpty() && !TextUtils.isEmpty(addr.getSubAdminArea()))
            addressParts.add(addr.getSubAdminArea());
        if (addressParts.isEmpty() && !TextUtils.isEmpty(addr.getLocality()))
            addressParts.add(addr.getLocality());
        if (!TextUtils.isEmpty(addr.getCountryName()))
            addressParts.add(addr.getCountryName());

        return TextUtils.join(", ", addressParts);
    }

    public static boolean bothNonZero(double a, double b) {
        return a != 0 && b != 0;
    }

    // In Mercator projection, there is an upper/lower bound on latitude.
    public static double clampLatitude(double lat) {
        // Values above 85 become 84.9000015258789 and below -85 become -84.9000015258789, e.g. 89
        // gives 84.9000015258789; anything in [-85, 85] is returned unchanged.
        return lat > 85.0 ? 84.9000015258789 :
               lat < -85.0 ? -84.9000015258789 : lat;
    }
}
