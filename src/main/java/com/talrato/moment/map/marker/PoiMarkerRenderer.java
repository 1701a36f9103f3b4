/*
 * Base cluster renderer for points of interest on a Google map: groups of two or more points are
 * drawn as clusters, subclasses supply the bitmap cache key, and they may supply a view updater.
 * Rendered bitmaps live in a 50-entry LRU cache keyed by getCacheKey, and their sizes drive hit
 * tests, which project each marker to screen pixels and compare the touch against its bitmap's
 * bounds. Two maps link points and markers in both directions and are always cleared together. A
 * listener hears about marker clicks and about the renderer being removed.
 */
package com.talrato.moment.map.marker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Sets;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class PoiMarkerRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<PointOfInterest> {
  private static final String TAG = "c";
  protected final com.google.android.gms.maps.GoogleMap map;

  /**
   * The two maps index each other in reverse; every clear empties both, so code that fills them
   * has to keep them in step.
   */
  final HashMap<PointOfInterest, com.google.android.gms.maps.model.Marker> markersByPoi = new HashMap<>();
  final HashMap<com.google.android.gms.maps.model.Marker, PointOfInterest> poisByMarker = new HashMap<>();

  public final PoiViewUpdater iconFactory;

  final PoiClusterManager clusterHost;
  private final Context context;
  private RendererListener listener;

  public abstract String getCacheKey(PointOfInterest poi);

  public final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * createIconFactory runs during construction, so an overriding version runs before the
   * subclass's own fields are initialised.
   */
  public PoiMarkerRenderer(Context context, com.google.android.gms.maps.GoogleMap map, PoiClusterManager clusterManager) {
    super(context, map, clusterManager);

    this.context = context;
    this.map = map;
    this.clusterHost = clusterManager;

    iconFactory = createIconFactory();
    initBitmapCache(this::getCacheKey);
  }

  @Override
  public void onClustersChanged(Set<? extends com.google.maps.android.clustering.Cluster<PointOfInterest>> clusters) {
    // Pending MarkerCreator work is cancelled before the superclass re-renders.
    MarkerCreator.getInstance(getContext3()).cancelPending();
    super.onClustersChanged(clusters);

    // An empty set means nothing is rendered, so both indexes are emptied.
    if (clusters.isEmpty()) {
      // Remove all markers
      markersByPoi.clear();
      poisByMarker.clear();
    }
  }

  @Override
  protected boolean shouldRenderAsCluster(com.google.maps.android.clustering.Cluster<PointOfInterest> cluster) {
    // Two or more points form a cluster, while a single point stays a plain marker.
    return cluster.getSize() > 1;
  }

  /**
   * The default supplies no updater, which leaves iconFactory null unless a subclass overrides
   * this.
   */
  public PoiViewUpdater createIconFactory() {
    return null;
  }

  public void clearCache() {
    markersByPoi.clear();
    poisByMarker.clear();

    bitmapCache.evictAll();
  }

  void resetMarkerAlpha(com.google.android.gms.maps.model.Marker marker) {
    marker.setAlpha(1f);
  }

  public BitmapCache bitmapCache;

  void initBitmapCache(com.google.common.base.Function<PointOfInterest, String> keyFunction) {
    // LruCache counts each entry as one here, so the cache holds at most 50 bitmaps, keyed through
    // getCacheKey.
    bitmapCache = new BitmapCache(keyFunction, 50);
  }

  public BitmapCache.CacheEntry getCacheEntry(PointOfInterest poi) {
    // Always returns an entry, whose bitmap is null when nothing is cached for the key.
    return bitmapCache.snapshot(poi);
  }

  public void putBitmap(String key, Bitmap bitmap) {
    // Null or zero-byte bitmaps are not stored, so any cached entry has pixels.
    if (bitmap == null || bitmap.getByteCount() <= 0) {
      return;
    }
    bitmapCache.put(key, bitmap);
  }

  public void putBitmapFor(PointOfInterest poi, Bitmap bitmap) {
    putBitmap(bitmapCache.keyOf(poi), bitmap);
  }

  public void evictPoi(PointOfInterest poi) {
    bitmapCache.remove(bitmapCache.keyOf(poi));
  }

  public void evictAll() {
    bitmapCache.evictAll();
  }

  /** If this marker is show by this renderer, it is owned by this renderer. */
  public boolean isOwnMarker(com.google.android.gms.maps.model.Marker marker) {
    // Checks both the single-marker and the cluster-marker collections of the cluster manager.
    return clusterHost.getMarkerCollection().getMarkers().contains(marker) || clusterHost.getClusterMarkerCollection().getMarkers().contains(marker);
  }

  /**
   * For a marker located at point, if it's width / height are specified, return the bounds in pixels
   */
  protected Rect getMarkerBounds(Point p, int w, int h) {
    // A zero dimension means there is no usable size, and callers treat null as no hit.
    if (w == 0 || h == 0) {
      return null;
    }
    // Square bitmaps are centred on p, while others start 25dp left of p. At p=(300,400), a
    // 100x100 bitmap gives (250,350)-(350,450), and a 200x100 bitmap at 2 pixels per dp gives
    // (250,350)-(450,450).
    int left = p.x - (w == h ? w / 2 : ViewUtils.dpToPixels(25));
    int top = p.y - h / 2;
    return new Rect(left, top, left + w, top + h);
  }

  public Context getContext3() {
    return context;
  }

  public com.google.android.gms.maps.model.Marker getMarker(PointOfInterest poi) {
    return markersByPoi.get(poi);
  }

  public PointOfInterest getPoi(com.google.android.gms.maps.model.Marker marker) {
    return poisByMarker.get(marker);
  }

  public List<com.google.android.gms.maps.model.Marker> getMarkers() {
    return Lists.newArrayList(poisByMarker.keySet());
  }

  public Collection<PointOfInterest> getPois() {
    return Lists.newArrayList(markersByPoi.keySet());
  }

  private Rect getBoundsAround(int x, int y, int padding) {
    // padding is a side length in dp, so 50dp at 2 pixels per dp around (300,400) gives
    // (250,350)-(350,450).
    int w = ViewUtils.dpToPixels(padding);
    int l = x - w / 2, t = y - w / 2;
    return new Rect(l, t, l + w, t + w);
  }

  public List<PointOfInterest> getPoisAt(int x, int y) {
    // The linked set drops duplicate points while keeping the order in which they were found.
    Set<PointOfInterest> pois = Sets.newLinkedHashSet();

    Rect tx = getBoundsAround(x, y, 50);
    for (PointOfInterest poi : Lists.newArrayList(markersByPoi.keySet())) {
      com.google.android.gms.maps.model.Marker m = markersByPoi.get(poi);

      // A point with no cached bitmap has empty bounds, so it is skipped here.
      if (intersects(poi, m, tx) == false) continue;

      // A cluster marker contributes every item in its cluster; a marker in neither collection
      // contributes nothing.
      if (clusterHost.getClusterMarkerCollection().getMarkers().contains(m)) {
        com.google.maps.android.clustering.Cluster<PointOfInterest> cluster = getCluster(m);
        pois.addAll(cluster.getItems());
      } else if (clusterHost.getMarkerCollection().getMarkers().contains(m)) {
        pois.add(poi);
      }
    }
    return PointOfInterest.sort(pois);
  }

  public float[] getAnchor(Bitmap b) {
    return new float[] { 0.5f, 0.5f };
  }

  public float[] getAnchor(BitmapCache.CacheEntry c) {
    return getAnchor(c.bitmap);
  }

  public Rect getBitmapBounds(PointOfInterest poi) {
    BitmapCache.CacheEntry entry = getCacheEntry(poi);
    // Returns an empty Rect when nothing is cached.
    return entry.bitmap != null ? new Rect(0, 0, entry.bitmap.getWidth(), entry.bitmap.getHeight()) : new Rect();
  }

  boolean intersects(PointOfInterest poi, com.google.android.gms.maps.model.Marker m, Rect area) {
    if (m == null) return false;
    Point p = map.getProjection().toScreenLocation(m.getPosition());

    Rect boundsPx = getBitmapBounds(poi);
    Rect markerBounds = getMarkerBounds(p, boundsPx.width(), boundsPx.height());

    // intersect shrinks markerBounds to the overlap, and that result is discarded here.
    return markerBounds != null && markerBounds.intersect(area);
  }

  boolean containsPoint(PointOfInterest poi, com.google.android.gms.maps.model.Marker m, int x, int y) {
    if (m == null) return false;
    Point p = map.getProjection().toScreenLocation(m.getPosition());

    Rect boundsPx = getBitmapBounds(poi);

    // Unlike intersects, an uncached point is given a 96dp square so that it can still be hit.
    if (boundsPx.isEmpty()) {
      boundsPx.left = 0;
      boundsPx.top = 0;
      boundsPx.right = ViewUtils.dpToPixels(96);
      boundsPx.bottom = ViewUtils.dpToPixels(96);
    }
    Rect markerBounds = getMarkerBounds(p, boundsPx.width(), boundsPx.height());

    return markerBounds != null && markerBounds.contains(x, y);
  }

  public void notifyMarkerClick(com.google.android.gms.maps.model.Marker marker) {
    if (listener != null) {
      listener.onMarkerClicked(marker);
    }
  }

  @Override
  public void onRemove() {
    // Superclass removal runs before the listener hears onCleared.
    super.onRemove();

    if (listener != null) {
      listener.onCleared();
    }
  }

  public void setListener(RendererListener listener) {
    this.listener = listener;
  }

  protected void runOnUiThread2(Runnable r) {
    // An Activity context posts r to its UI thread; any other context runs r at once on the
    // calling thread.
    if (getContext3() instanceof Activity) {
      ((Activity) getContext3()).runOnUiThread(r);
    } else {
      r.run();
    }
  }

  public interface RendererListener {
    public void onMarkerClicked(com.google.android.gms.maps.model.Marker marker);

    public void onCleared();
  }

  /**
   * Inner LRU cache of rendered bitmaps whose keys come from keyFunction.
   */
  public class BitmapCache extends LruCache<String, Bitmap> {
    private final com.google.common.base.Function<PointOfInterest, String> keyFunction;

    public BitmapCache(com.google.common.base.Function<PointOfInterest, String> keyFunction, int maxSize) {
      super(maxSize);
      this.keyFunction = keyFunction;
    }

    public CacheEntry snapshot(PointOfInterest poi) {
      String key = keyOf(poi);
      // get also marks the key as the most recently used.
      return new CacheEntry(key, get(key));
    }

    public class CacheEntry {
      public final String key;
      public final Bitmap bitmap;

      CacheEntry(String key, Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
      }

      @Override
      public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(this).add("key", key).add("value", bitmap).toString();
      }
    }

    public String keyOf(PointOfInterest poi) {
      // Falls back to the point's id when no key function is set.
      return keyFunction != null ? keyFunction.apply(poi) : poi.getId();
    }
  }
}
