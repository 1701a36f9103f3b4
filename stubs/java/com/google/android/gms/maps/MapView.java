/*
 * Stand-in for Google Maps' MapView (play-services-maps, replaced here as a whole): the view of a
 * GoogleMap stand-in. It draws a plain ground with the tile grid of the current zoom and the
 * visible markers by z-index, and takes a tap on a marker (to the marker click listener, else the
 * camera centres on it), a pan while scroll gestures are on and a pinch while zoom gestures are on.
 * getMapAsync answers once onCreate has run, on the main thread; gestures count between onResume
 * and onPause.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int GROUND = Color.rgb(0xe8, 0xe4, 0xd8);
    private static final int GRID = Color.rgb(0xd0, 0xcb, 0xbc);
    private static final int PIN = Color.rgb(0xd9, 0x30, 0x25);

    private final GoogleMap map = new GoogleMap(this);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Only single taps, drags and pinches are handled here. A double tap, which zooms in on
        // Google Maps, does nothing, and a drag stops dead with no fling.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!map.getUiSettings().scrollGestures) return false;
                Point center = new Point(getWidth() / 2 + Math.round(dx), getHeight() / 2 + Math.round(dy));
                CameraPosition now = map.getCameraPosition();
                map.setCamera(new CameraPosition(map.getProjection().fromScreenLocation(center), now.zoom, 0, 0));
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!map.getUiSettings().zoomGestures) return false;
                float amount = (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                map.moveCamera(CameraUpdateFactory.zoomBy(amount, new Point((int) detector.getFocusX(), (int) detector.getFocusY())));
                return true;
            }
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) main.post(() -> callback.onMapReady(map));
        else waiting.add(callback);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) main.post(() -> callback.onMapReady(map));
        waiting.clear();
    }

    public void onStart() {
        invalidate();
    }

    /** The map takes gestures only between onResume and onPause. */
    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        resumed = false;
    }

    public void onDestroy() {
        map.clear();
        waiting.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.laidOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!resumed) return super.onTouchEvent(event);
        boolean scaled = pinch.onTouchEvent(event);
        return gestures.onTouchEvent(event) || scaled || super.onTouchEvent(event);
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> order = byZIndex();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            if (!marker.isVisible()) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            int w = iconWidth(marker), h = iconHeight(marker);
            float left = p.x - marker.getAnchorU() * w, top = p.y - marker.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (map.onMarkerClick == null || !map.onMarkerClick.onMarkerClick(marker)) {
                    // On Google Maps, an unhandled marker tap also opens the marker's info window;
                    // this stub only moves the camera onto the marker.
                    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
    }

    private List<Marker> byZIndex() {
        List<Marker> order = new ArrayList<>(map.markers);
        Collections.sort(order, Comparator.comparingDouble(Marker::getZIndex));
        return order;
    }

    private int pinSize() {
        return Math.round(16 * getResources().getDisplayMetrics().density);
    }

    private int iconWidth(Marker marker) {
        Bitmap icon = marker.getIconBitmap(getResources());
        return icon != null ? icon.getWidth() : pinSize();
    }

    private int iconHeight(Marker marker) {
        Bitmap icon = marker.getIconBitmap(getResources());
        return icon != null ? icon.getHeight() : pinSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMap(canvas);
    }

    void drawMap(Canvas canvas) {
        canvas.drawColor(GROUND);
        CameraPosition camera = map.getCameraPosition();
        Projection projection = map.getProjection();
        double tile = Projection.TILE_DP * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom - Math.floor(camera.zoom));
        Point origin = projection.toScreenLocation(new com.google.android.gms.maps.model.LatLng(0, 0));
        paint.setColor(GRID);
        paint.setAlpha(255);
        if (tile >= 8) {
            for (double x = ((origin.x % tile) + tile) % tile; x < getWidth(); x += tile) canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
            for (double y = ((origin.y % tile) + tile) % tile; y < getHeight(); y += tile) canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
        for (Marker marker : byZIndex()) {
            if (!marker.isVisible()) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            int w = iconWidth(marker), h = iconHeight(marker);
            float left = p.x - marker.getAnchorU() * w, top = p.y - marker.getAnchorV() * h;
            paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, marker.getAlpha()))));
            Bitmap icon = marker.getIconBitmap(getResources());
            if (icon != null) {
                canvas.drawBitmap(icon, left, top, paint);
            } else {
                int alpha = paint.getAlpha();
                paint.setColor(PIN);
                paint.setAlpha(alpha);
                // A marker with no icon bitmap is drawn as a plain red circle, where Google Maps
                // shows its default pin.
                canvas.drawCircle(left + w / 2f, top + h / 2f, w / 2f, paint);
            }
        }
    }
}
