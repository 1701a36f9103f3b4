/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps, replaced here as a whole):
 * the camera changes the app asks for, on the stand-in's flat Web Mercator map.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((map, from) -> new CameraPosition(latLng, from.zoom, 0, 0));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((map, from) -> new CameraPosition(latLng, zoom, 0, 0));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, zoom, 0, 0));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((map, from) -> new CameraPosition(from.target, from.zoom + amount, 0, 0));
    }

    /** Zooms keeping the place under focus (a point of the map view, in pixels) where it is. */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate((map, from) -> {
            Projection before = map.projectionFor(from);
            LatLng under = before.fromScreenLocation(focus);
            CameraPosition zoomed = new CameraPosition(from.target, from.zoom + amount, 0, 0);
            Point moved = map.projectionFor(zoomed).toScreenLocation(under);
            Point center = new Point(map.width() / 2 + moved.x - focus.x, map.height() / 2 + moved.y - focus.y);
            return new CameraPosition(map.projectionFor(zoomed).fromScreenLocation(center), zoomed.zoom, 0, 0);
        });
    }

    /** Centres the bounds and zooms as close as lets them fit with padding pixels to spare on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, from) -> {
            if (map.width() == 0 || map.height() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, map.width(), map.height(), padding, map.density(), from);
        });
    }

    /** As newLatLngBounds(bounds, padding), for an area of width x height pixels in place of the map view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((map, from) -> fit(bounds, width, height, padding, map.density(), from));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density, CameraPosition from) {
        double east = bounds.northeast.longitude;
        if (east < bounds.southwest.longitude) east += 360.0;
        double dx = Projection.worldX(east) - Projection.worldX(bounds.southwest.longitude);
        double dy = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
        double unit = Projection.TILE_DP * density;
        double zx = dx <= 0 ? Double.MAX_VALUE : Math.log(Math.max(1, width - 2 * padding) / (dx * unit)) / Math.log(2);
        double zy = dy <= 0 ? Double.MAX_VALUE : Math.log(Math.max(1, height - 2 * padding) / (dy * unit)) / Math.log(2);
        float zoom = (float) Math.min(zx, zy);
        return new CameraPosition(bounds.getCenter(), zoom == Float.MAX_VALUE ? from.zoom : zoom, 0, 0);
    }
}
