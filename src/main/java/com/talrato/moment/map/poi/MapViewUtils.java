/*
 * Holds shared map helpers: size constants, id counters, conversions from screen rectangles and
 * from a centre plus distance to lat/lng bounds, icon resource lookups by name, and rounding and
 * zoom arithmetic. The methods are static and independent of one another. The AtomicInteger seeds
 * let several threads draw ids from one shared counter.
 */
package com.talrato.moment.map.poi;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

public class MapViewUtils {
    
    public static final com.google.maps.android.projection.SphericalMercatorProjection clusterAlgorithm = new com.google.maps.android.projection.SphericalMercatorProjection(1.0);
    public static final int markerSizePx = ViewUtils.dpToPixels(25f);
    public static final int smallIconSize = ViewUtils.dpToPixels(18f);
    public static final LatLng DEFAULT_CENTER = new LatLng(18.75339698791504, 62.883785247802734);
	public static final AtomicInteger markerIdSeed = new AtomicInteger(655350);
    public static final AtomicInteger clusterIdSeed = new AtomicInteger(654500);
    public static final AtomicInteger overlayIdSeed = new AtomicInteger(0xFFFF);
    public static final AtomicInteger tileIdSeed = new AtomicInteger(655000);

    /**
     * Sorts GeoInfo items heaviest first by passing the arguments to Float.compare in reverse
     * order.
     */
    public static final Comparator<GeoInfo> WEIGHT_DESC_COMPARATOR = (a, b) -> compareByWeight(a, b);

    private static int compareByWeight(GeoInfo a, GeoInfo b) {
        return Float.compare(b.place.weight, a.place.weight);
    }

    public static float anchorForLevel(int level) {
        // Returns the centre anchor for every level.
        return 0.5f;
    }

    public static LatLngBounds toLatLngBounds(Projection projection, Rect bounds) {
        // Screen y grows downward, so top-right maps to the north-east corner and bottom-left to
        // the south-west corner, the order that LatLngBounds takes.
        LatLng ne = projection.fromScreenLocation(new Point(bounds.right, bounds.top));
        LatLng sw = projection.fromScreenLocation(new Point(bounds.left, bounds.bottom));
        return new LatLngBounds(sw, ne);
    }

    public static LatLngBounds boundsAround(LatLng target, double distance) {
        // Scaling by the square root of 2 sends the corner offsets along the diagonals, so the
        // square reaches about the given distance north, south, east and west of the target.
        distance *= Math.sqrt(2);

        LatLng sw = SphericalUtil.computeOffset(target, distance, 225);
        LatLng ne = SphericalUtil.computeOffset(target, distance, 45);

        return new LatLngBounds(sw, ne);
    }

    public static int smallIconResId(Context context, String name) {
        // Builds a drawable name such as poi_icon_s_cafe and resolves it through ViewUtils.
        return ViewUtils.getResourceId(context, "drawable", String.format("poi_icon_s_%s", name));
    }

    public static int mapIconResId(Context context, String name) {
        return ViewUtils.getResourceId(context, "drawable", String.format("poi_icon_map_%s", name));
    }

    public static int iconResId(Context context, String name) {
        return ViewUtils.getResourceId(context, "drawable", String.format("poi_icon_%s", name));
    }

    public static float roundTo(double value, int digitNum) {
        // For example, roundTo(1.23456, 2) uses a divisor of 100, rounds 123.456 to 123 and
        // returns 1.23. The int divisor keeps digitNum within about 9.
        int divisor = (int) Math.pow(10, digitNum);
        return (float) Math.round(value * divisor) / divisor;
    }

    public static float zoomForDistance(int distance) {
        float sq2 = 2f;
        float iC = 500f;

        // Each doubling of the distance lowers the zoom by one: a distance of 250 gives log2(1) =
        // 0, so zoom 16, and a distance of 500 gives zoom 15.
        return (float) (16 - Math.log(distance * sq2 / iC) / Math.log(2));
    }
}
