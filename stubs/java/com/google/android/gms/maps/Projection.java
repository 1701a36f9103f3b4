/*
 * Stand-in for Google Maps' Projection (play-services-maps, replaced here as a whole): between
 * places and pixels of the map view, for one camera position, on a flat Web Mercator map where the
 * world is 256 dp wide at zoom 0 and twice as wide at each zoom level after.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_DP = 256.0;

    private final double centerX;
    private final double centerY;
    private final double scale;
    private final int width;
    private final int height;
    private final double screenX;
    private final double screenY;

    /** The camera's target sits at the middle of the view less its padding (left, top, right, bottom). */
    Projection(CameraPosition camera, int width, int height, float density, int[] padding) {
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        scale = TILE_DP * density * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
        screenX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        screenY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    /** The longitude's place across the world, 0 (180 W) to 1 (180 E). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** The latitude's place down the world, 0 (north edge) to 1 (south edge). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        if (dx > 0.5) dx -= 1.0;
        if (dx < -0.5) dx += 1.0;
        return new Point((int) Math.round(screenX + dx * scale), (int) Math.round(screenY + (worldY(location.latitude) - centerY) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + (point.x - screenX) / scale;
        double y = centerY + (point.y - screenY) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, nearLeft.longitude), new LatLng(farRight.latitude, farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
