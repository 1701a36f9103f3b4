/*
 * Renders a map at a given position and zoom into a bitmap, using a MapView that is added to a
 * caller's layout at alpha 0. takeSnapshot keeps only the latest request and, on first use,
 * creates the MapView and waits for the GoogleMap. startSnapshot then moves the camera, and once
 * the camera is idle, captureSnapshot hands the map to the subclass's makeSnapshot. The bitmap
 * goes back through deliverBitmap, and then the whole view is either released or the next queued
 * request is started. The request queue and the busy flag are shared across these callbacks, and
 * map and mapView are null until ready and again after release.
 */
package com.talrato.moment.map;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Queues;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Create map snapshot without actually displaying the map to user.
 */
public abstract class MapSnapshotter {

  private static final String TAG = "g";

  /**
   * Holds at most one pending request, because takeSnapshot clears it before each offer, so a
   * newer call replaces an older one that has not started.
   */
  private final Queue<SnapshotRequest> requests = Queues.newArrayDeque();
  /**
   * Set by the compareAndSet in startSnapshot and cleared in finishSnapshot or before a release, so
   * only one request is in flight at a time.
   */
  private final AtomicBoolean busy = new AtomicBoolean();
  /**
   * When true, each finished snapshot tears down the map and view, so the next takeSnapshot builds
   * a fresh MapView and waits for the map again.
   */
  private final boolean releaseOnFinish;

  /**
   * Only the width and height are used, as the MapView's pixel size.
   */
  private final Rect bounds;
  private MapView mapView;
  private GoogleMap map;

  public MapSnapshotter(Rect bounds) {
    this(bounds, true);
  }

  public MapSnapshotter(Rect bounds, boolean releaseOnFinish) {
    this.bounds = bounds;
    this.releaseOnFinish = releaseOnFinish;
  }

  protected MapView getMapView() {
    return mapView;
  }

  protected GoogleMap getMap() {
    return map;
  }

  public void takeSnapshot(ViewGroup root, LatLng position, float zoom, ValueConsumer<Bitmap> callback) {
    Logger.debug(TAG, "make: " + position + ", zoom: " + zoom + ", size: " + bounds);
    requests.clear();
    requests.offer(new SnapshotRequest(position, zoom, callback));

    // On the first call, or the first call after release, the request stays queued until
    // onMapReady runs startSnapshot.
    if (mapView == null) {
      mapView = new MapView(root.getContext());
      // Alpha 0 keeps the map laid out and rendering without showing it; deliverSnapshot is what
      // raises it to 1.
      mapView.setAlpha(0);
      mapView.setLayoutParams(new ViewGroup.LayoutParams(bounds.width(), bounds.height()));
      // Index 0 puts the view first in the drawing order, beneath the root's other children.
      root.addView(mapView, 0);

      // addView has already converted the plain params into the parent's own LayoutParams type, so
      // these casts hold; other parent types keep the default placement.
      if (root instanceof FrameLayout) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapView.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        mapView.setLayoutParams(lp);
      } else if (root instanceof RelativeLayout) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mapView.setLayoutParams(lp);
      }
      // MapView needs its lifecycle forwarded: onCreate here and onResume in onMapReady start it,
      // and onPause and onDestroy in release end it.
      mapView.onCreate(new Bundle());
      mapView.getMapAsync(googleMap -> MapSnapshotter.this.onMapReady(googleMap));
    } else {
      // With a view already present, the request starts now if the map is ready and nothing is
      // running; if busy is set, finishSnapshot picks it up.
      startSnapshot();
    }
  }

  private void onMapReady(GoogleMap googleMap) {
    Logger.debug(TAG, "map is ready");
    map = googleMap;
    // Caps zoom at 20, so a request above that is captured at the clamped zoom, which
    // captureSnapshot reads back.
    map.setMaxZoomPreference(20.0F);
    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(mapView.getContext(), R.raw.map_style));
    map.getUiSettings().setMapToolbarEnabled(false);
    map.getUiSettings().setCompassEnabled(false);
    map.getUiSettings().setZoomControlsEnabled(false);
    map.getUiSettings().setZoomGesturesEnabled(false);
    map.setBuildingsEnabled(false);
    map.setIndoorEnabled(false);
    mapView.onResume();
    resumeSnapshots();
  }

  public void release() {
    Logger.debug(TAG, "release");
    requests.clear();

    // The listeners are detached before clearing, so later camera-idle or map-loaded events no
    // longer reach this object.
    if (map != null) {
      map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) null);
      map.setOnMapLoadedCallback((GoogleMap.OnMapLoadedCallback) null);
      map.clear();
      map = null;
    }
    if (mapView != null) {
      // These two calls are made whether or not the view is still attached to a window.
      mapView.onPause();
      mapView.onDestroy();
      // Removing the view from its parent lets a later takeSnapshot add a new one without stacking
      // views.
      ViewGroup parent = (ViewGroup) mapView.getParent();
      if (parent != null) parent.removeView(mapView);
      mapView = null;
    }
  }

  public void setVisible(boolean visible) {
    Logger.debug(TAG, "setVisible: " + visible);
    if (mapView != null) {
      mapView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  public void addMarker(GoogleMap map, LatLng pos, BitmapDescriptor icon) {
    // Anchor 0.5, 0.5 centers the icon on the position instead of the default bottom-center.
    map.addMarker(new MarkerOptions().position(pos).icon(icon).anchor(0.5f, 0.5f));
  }

  private void resumeSnapshots() {
    startSnapshot();
  }

  private void startSnapshot() {
    Logger.debug(TAG, "startSnapshot { requests: " + requests.size() +
        ", busy: " + busy.get() + ", map: " + (map != null) + " }");

    if (map != null && !requests.isEmpty()) {
      // If a snapshot is already running, the request stays queued and finishSnapshot starts it
      // later.
      if (busy.compareAndSet(false, true)) {
        Logger.verbose(TAG, "set MapView visible to start snapshot");
        SnapshotRequest request = requests.poll();
        mapView.setVisibility(View.VISIBLE);
        // The listener is set before moveCamera, so the idle event that follows the move triggers
        // the capture for this request.
        map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) () -> MapSnapshotter.this.captureSnapshot(request));
        Logger.debug(TAG, "startSnapshot: " + request.position);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(request.position, request.zoom));
      }
    } else {
      Logger.verbose(TAG, "set MapView invisible due to no more requests.");
      mapView.setVisibility(View.GONE);
    }
  }

  private void captureSnapshot(SnapshotRequest request) {
    // The camera's actual position is used, not the requested one, because the map may have
    // clamped the zoom.
    final CameraPosition position = map.getCameraPosition();
    makeSnapshot(map, position.target, position.zoom, bitmap ->
        MapSnapshotter.this.onSnapshotReady(position, request, bitmap));
  }

  private void onSnapshotReady(CameraPosition position, SnapshotRequest request, Bitmap bitmap) {
    deliverBitmap(position.target, position.zoom, bitmap, request.callback);
    // busy is cleared here because release does not touch it; otherwise every later startSnapshot
    // would fail its compareAndSet.
    if (releaseOnFinish) {
      busy.set(false);
      release();
    } else {
      finishSnapshot(request);
    }
  }

  private void finishSnapshot(SnapshotRequest request) {
    Logger.debug(TAG, "finishSnapshot: " + request);
    busy.set(false);
    if (map != null) {
      // Detaching the idle listener stops further camera movement from capturing the finished
      // request again.
      map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) null);
      startSnapshot();
    }
  }

  static class SnapshotRequest {
    final LatLng position;
    final float zoom;
    final ValueConsumer<Bitmap> callback;

    SnapshotRequest(LatLng position, float zoom, ValueConsumer<Bitmap> callback) {
      this.position = position;
      this.zoom = zoom;
      this.callback = callback;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
        .add("position", position)
        .add("zoom", zoom)
        .add("callback", callback)
        .toString();
    }
  }

  /**
   * Does nothing until the map exists. The callback runs on the next map-loaded event, and
   * deliverSnapshot then unregisters it so it runs only once.
   */
  public void snapshot(ValueConsumer<Bitmap> callback) {
    if (map != null) {
      Logger.warn(TAG, "snapshot: " + map.getCameraPosition().target);
      map.setOnMapLoadedCallback((GoogleMap.OnMapLoadedCallback) () -> MapSnapshotter.this.deliverSnapshot(callback));
    }
  }

  private void deliverSnapshot(ValueConsumer callback) {
    map.setOnMapLoadedCallback((GoogleMap.OnMapLoadedCallback) null);
    // The view becomes opaque before the bitmap is taken and stays opaque afterwards.
    mapView.setAlpha(1);
    map.snapshot(callback::accept);
  }

  /**
   * Receives the camera's settled target and zoom from captureSnapshot, and subclasses may
   * override it; a null callback is ignored.
   */
  public void deliverBitmap(LatLng position, float zoom, Bitmap result, ValueConsumer<Bitmap> callback) {
    if (callback != null) callback.accept(result);
  }

  /**
   * Called on camera idle with the settled target and zoom. The implementation must invoke the
   * callback to finish the request, or busy stays set and no later request starts.
   */
  public abstract void makeSnapshot(GoogleMap map, LatLng position, float zoom, ValueConsumer<Bitmap> callback);
}
