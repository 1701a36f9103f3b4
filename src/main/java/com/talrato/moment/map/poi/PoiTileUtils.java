/*
 * Maps positions and camera zoom onto a ten-level tile grid and parses tile responses into lists
 * of PointOfInterest. zoomToLevel picks a level, toGridPoint divides a coordinate by that level's
 * cell size, and the per-level arrays are indexed by level minus one.
 */
package com.talrato.moment.map.poi;

import android.graphics.Point;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class PoiTileUtils {

    // Grid cell size in degrees per level (index = level - 1)
    public final static double[] cellSizes = new double[] {163.84, 40.96, 10.24, 2.56, 0.64, 0.16, 0.04, 0.01, 0.0025, 0.000625};

    public final static int[] tileSpans = new int[] {0, 0, 2, 11, 46, 186, 745, 2981, 11926, 47707};

    public final static int[] tileCounts = new int[] {1, 4, 17, 70, 281, 1124, 4499, 17999, 71999, 287999};

    public static Point toGridPoint(int level, double lat, double lng) {
        // The level must be between 1 and 10 to index the array. The int cast truncates toward
        // zero, so at level 4 (2.56) both lat 1.5 and lat -1.5 land in row 0.
        int latGridNum = (int) (lat / cellSizes[level - 1]);
        int lngGridNum = (int) (lng / cellSizes[level - 1]);
        return new Point(lngGridNum, latGridNum);
    }

    public static int zoomToLevel(float zoom) {
        if (zoom >= 19f)
            return 10;
        if (zoom >= 17f)
            return 10;
        if (zoom >= 15f)
            return 9;
        if (zoom >= 13f)
            return 8;
        if (zoom >= 11f)
            return 7;
        if (zoom >= 9f)
            return 6;
        if (zoom >= 7f)
            return 5;
        if (zoom >= 5f)
            return 4;
        if (zoom >= 3f)
            return 3;
        return 2;
    }

    public static List<PointOfInterest> parsePois(JSONObject jo, String key) {
        // A null object or an absent key returns an empty list before any parsing takes place.
        if (jo == null || !jo.has(key))
            return Lists.newArrayList();

        // Each array entry goes through GeoInfo::deflate and then PointOfInterest.from, in array
        // order.
        return Stream.fromList(JsonHelper.mapJsonArray(jo.optJSONArray(key), GeoInfo::deflate))
                .map(PointOfInterest::from)
                .collect(Collectors.toList());
    }
}
