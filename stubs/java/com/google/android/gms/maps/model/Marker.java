/*
 * Stand-in for Google Maps' Marker (play-services-maps, replaced here as a whole): a marker kept
 * in its map's memory and drawn by the map's view; each change redraws the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Keeps its own state and reports each change through Host, except setTag, which only stores the
 * tag; visibility always starts true, and getIconBitmap, which draws a resource icon on first use,
 * is not part of Google Maps' Marker.
 */
public final class Marker {
    /** How a marker tells its map that it changed or goes away. */
    public interface Host {
        void markerChanged(Marker marker);

        void markerRemoved(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float zIndex;
    private float alpha;
    private float anchorU;
    private float anchorV;
    private boolean visible = true;
    private Object tag;

    public Marker(Host host, MarkerOptions options) {
        if (options.position == null) throw new IllegalArgumentException("no position");
        this.host = host;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        zIndex = options.zIndex;
        alpha = options.alpha;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void remove() {
        host.markerRemoved(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
        host.markerChanged(this);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.markerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.markerChanged(this);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        host.markerChanged(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.markerChanged(this);
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        host.markerChanged(this);
    }

    /** The image drawn for this marker; null draws the default pin. */
    public Bitmap getIconBitmap(android.content.res.Resources resources) {
        return icon == null ? null : icon.toBitmap(resources);
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
