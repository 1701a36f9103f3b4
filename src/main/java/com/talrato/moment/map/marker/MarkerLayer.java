/*
 * Tracks app-drawn markers for points of interest on a Google map in four groups that share one
 * page and one cluster renderer: new points, uploading points, a single focus pin and a loading
 * ripple. The new and uploading groups each map a map marker to its point, add a transparent
 * marker per point and pass an inflated view to the renderer's postMarkerUpdate. Touch lookups
 * project each marker to screen pixels and test it against a Rect stored as the marker's tag.
 * MarkerLayer asks the uploading group before the new group. The focus group keeps one pin, and
 * the loading group lays an animated view over the map container instead of adding a marker.
 */
package com.talrato.moment.map.marker;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.rastermill.FrameSequenceImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.ProgressWheel;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Markers related to POI.
 */
public class MarkerLayer {
  public final LoadingMarkers loadingMarkers;
  public final NewPoiMarkers newMarkers;
  public final UploadingMarkers uploadingMarkers;
  public final FocusMarker focusMarker;
  private static final String TAG = "b";

  /**
   * Registers this layer as the renderer's listener before building the groups; all four groups
   * share the same page and renderer.
   */
  public MarkerLayer(BaseMapPage page, final com.google.android.gms.maps.GoogleMap map, PoiClusterRenderer renderer) {
    renderer.setListener(this);
    this.newMarkers = new NewPoiMarkers(page, renderer);
    this.uploadingMarkers = new UploadingMarkers(page, renderer);
    this.focusMarker = new FocusMarker(page, renderer);
    this.loadingMarkers = new LoadingMarkers(page, renderer);
  }

  /**
   * Only the new and uploading groups are consulted; the focus pin and loading animation never
   * count.
   */
  public boolean hasMarker(com.google.android.gms.maps.model.Marker marker) {
    return newMarkers.containsMarker(marker) || uploadingMarkers.containsMarker(marker);
  }

  /**
   * Uploading markers win: a point present in both groups resolves to its uploading marker, and
   * null comes back when neither group has it.
   */
  public com.google.android.gms.maps.model.Marker findMarker(PointOfInterest poi) {
    com.google.android.gms.maps.model.Marker ret;
    if ((ret = uploadingMarkers.findMarker(poi)) != null) {
      return ret;
    } else if ((ret = newMarkers.findMarker(poi)) != null) {
      return ret;
    }
    return null;
  }

  /**
   * Uploading hits come first, then new ones; a point held by both groups appears twice.
   */
  public List<PointOfInterest> getPoisAt(int x, int y) {
    List<PointOfInterest> pois = Lists.newArrayList();
    pois.addAll(uploadingMarkers.collectPoisAt(x, y));
    pois.addAll(newMarkers.collectPoisAt(x, y));
    return pois;
  }

  /**
   * Base for the marker groups; markers maps each map marker to the point it shows, so any lookup
   * by point is a linear scan over the entries.
   */
  static abstract class MarkerGroup {
    final BaseMapPage page;
    final Map<com.google.android.gms.maps.model.Marker, PointOfInterest> markers = Maps.newHashMap();
    final PoiClusterRenderer host;

    MarkerGroup(BaseMapPage page, PoiClusterRenderer host) {
      this.page = page;
      this.host = host;
    }

    /**
     * Projects each marker to screen pixels, skips those outside the page's visible rect, and
     * hit-tests a box of the marker's Rect tag size centred on it; a marker with no tag is never
     * hit.
     */
    public Collection<PointOfInterest> collectPoisAt(int x, int y) {
      List<PointOfInterest> list = Lists.newArrayList();
      for (Map.Entry<com.google.android.gms.maps.model.Marker, PointOfInterest> entry : markers.entrySet()) {
        com.google.android.gms.maps.model.Marker m = entry.getKey();
        Point p = host.map.getProjection().toScreenLocation(m.getPosition());
        if (isInsideMap(p) == false) {
          continue;
        }
        Rect s = (Rect) m.getTag();
        if (s != null && hitTest(x, y, p, s.width(), s.height())) {
          list.add(entry.getValue());
        }
      }
      return list;
    }

    /**
     * Returns the first marker whose point is equal to poi; if two markers hold equal points, hash
     * map order decides which is returned.
     */
    public com.google.android.gms.maps.model.Marker findMarker(PointOfInterest poi) {
      for (Map.Entry<com.google.android.gms.maps.model.Marker, PointOfInterest> entry : markers.entrySet()) {
        if (entry.getValue().equals(poi)) {
          return entry.getKey();
        }
      }
      return null;
    }

    public List<PointOfInterest> getPois() {
      return Lists.newArrayList(markers.values());
    }

    /**
     * Builds a w by h box centred on p, so p=(100,200), w=40, h=60 gives (80,170)-(120,230).
     * Rect.contains includes the left and top edges but not the right and bottom, and an odd size
     * rounds the centre offset down.
     */
    boolean hitTest(int x, int y, Point p, int w, int h) {
      int left = p.x - w / 2, top = p.y - h / 2;
      return new Rect(left, top, left + w, top + h).contains(x, y);
    }

    public boolean containsMarker(com.google.android.gms.maps.model.Marker marker) {
      return markers.containsKey(marker);
    }

    private boolean isInsideMap(Point pt) {
      return page.getVisibleRect().contains(pt.x, pt.y);
    }
  }

  /**
   * Markers for newly added points, drawn from map_poi_view and posted with the flag set to true.
   */
  public static class NewPoiMarkers extends MarkerGroup {
    NewPoiMarkers(BaseMapPage page, PoiClusterRenderer host) {
      super(page, host);
    }

    public void addNewMarker(PointOfInterest poi) {
      Logger.warnWithTag(TAG, "VMAP", "addNewPoiMarker: " + poi + ":" + markers.containsValue(poi));
      // A point that is already present is ignored, so repeated calls still leave one marker.
      if (markers.containsValue(poi)) {
        return;
      }
      View view = host.createMarkerView(poi, R.layout.map_poi_view);
      // The marker starts fully transparent, and its z-index comes from a shared counter so each
      // later marker sits above earlier ones; nothing here raises its alpha.
      com.google.android.gms.maps.model.Marker marker = host.map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().alpha(0).zIndex(MapViewUtils.tileIdSeed.getAndIncrement()).position(
          poi.getPosition()));
      markers.put(marker, poi);
      host.postMarkerUpdate(view, poi, marker, true);
    }

    public com.google.android.gms.maps.model.Marker removeNewMarker(PointOfInterest poi) {
      Logger.warnWithTag(TAG, "VMAP", "removeNewMarker: " + poi);
      // Removal goes through the iterator to avoid a ConcurrentModificationException; only the
      // first matching marker is removed and returned, or null when none matches.
      for (Iterator<com.google.android.gms.maps.model.Marker> iterator = markers.keySet().iterator(); iterator.hasNext();) {
        com.google.android.gms.maps.model.Marker marker = iterator.next();
        if (poi.equals(markers.get(marker))) {
          iterator.remove();
          marker.setVisible(false);
          marker.remove();
          Logger.debugWithTag(TAG, "VMAP", " ... removeNewMarker: " + poi + " > " + marker);
          return marker;
        }
      }
      return null;
    }
  }

  /**
   * Markers for points being uploaded, drawn from map_poi_view_uploading and posted with the flag
   * set to false.
   */
  public static class UploadingMarkers extends MarkerGroup {
    UploadingMarkers(BaseMapPage page, PoiClusterRenderer host) {
      super(page, host);
    }

    /**
     * Rebuilds the uploading view for the first marker showing poi and posts it again; a point
     * with no marker is ignored.
     */
    public void updateUploadProgress(PointOfInterest poi, int progress) {
      for (com.google.android.gms.maps.model.Marker marker : markers.keySet()) {
        if (poi.equals(markers.get(marker))) {

          // Marker side length in pixels, taken from the renderer's per-point size in dp; width
          // and height are always equal.
          int markerWidth = ViewUtils.dpToPixels(host.getMarkerSizeFor(poi));
          int markerHeight = ViewUtils.dpToPixels(host.getMarkerSizeFor(poi));

          View view = host.createMarkerView(poi, R.layout.map_poi_view_uploading);
          FrameLayout thumbnailLayout = (FrameLayout) view.findViewById(R.id.thumbnail_layout);
          ViewGroup.LayoutParams layoutParams = thumbnailLayout.getLayoutParams();
          layoutParams.width = markerWidth;
          layoutParams.height = markerHeight;
          thumbnailLayout.setLayoutParams(layoutParams);

          ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageview_thumbnail);
          layoutParams = imageViewThumbnail.getLayoutParams();
          // The thumbnail is 44/50 of the marker, multiplied before dividing: 100px gives 88px and
          // 99px gives 87px.
          layoutParams.width = markerWidth * 44 / 50;
          layoutParams.height = markerHeight * 44 / 50;
          imageViewThumbnail.setLayoutParams(layoutParams);

          ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
          if (progressWheel != null) {
            layoutParams = progressWheel.getLayoutParams();
            layoutParams.width = markerWidth;
            layoutParams.height = markerHeight;
            progressWheel.setLayoutParams(layoutParams);
          }

          // Progress is scaled by 3.6 and truncated, so 50 becomes 180 and 100 becomes 360.
          progressWheel.setProgress((int) (progress * 3.6f));

          host.postMarkerUpdate(view, poi, marker, false);
          break;
        }
      }
    }

    public void addUploadingMarker(PointOfInterest poi) {
      Logger.warnWithTag(TAG, "VMAP", "addUploadingMarker: " + poi);
      // Same duplicate guard as for new markers; later progress goes through updateUploadProgress
      // instead.
      if (markers.containsValue(poi)) {
        return;
      }
      View view = host.createMarkerView(poi, R.layout.map_poi_view_uploading);
      com.google.android.gms.maps.model.Marker marker = host.map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().alpha(0).zIndex(MapViewUtils.tileIdSeed.getAndIncrement()).position(
          poi.getPosition()));
      markers.put(marker, poi);
      host.postMarkerUpdate(view, poi, marker, false);
    }

    public com.google.android.gms.maps.model.Marker removeUploadingMarker(PointOfInterest poi) {
      Logger.warnWithTag(TAG, "VMAP", "removeUploadingMaker: " + poi);
      // Same iterator removal as removeNewMarker, so only the first match is removed.
      for (Iterator<com.google.android.gms.maps.model.Marker> iterator = markers.keySet().iterator(); iterator.hasNext();) {
        com.google.android.gms.maps.model.Marker marker = iterator.next();
        if (poi.equals(markers.get(marker))) {
          iterator.remove();
          marker.setVisible(false);
          marker.remove();
          Logger.debugWithTag(TAG, "VMAP", " ... removeUploadingMaker: " + poi + " > " + marker);
          return marker;
        }
      }
      return null;
    }

  }

  /**
   * Shows a ripple animation as a view over the map container rather than as a map marker, with at
   * most one shown at a time.
   */
  public static class LoadingMarkers extends MarkerGroup {
    LoadingMarkers(BaseMapPage page, PoiClusterRenderer host) {
      super(page, host);
    }

    private static final String TAG = "b$d";
    private FrameSequenceImageView animationView;

    /**
     * x and y are container pixels for the ripple's centre; forever picks endless looping,
     * otherwise the animation plays once.
     */
    public void show(int x, int y, boolean forever) {
      // In right-to-left layouts x is mirrored, so a container width of 1080 and x=100 give 980.
      x = ViewUtils.isRtl() ? page.getMapContainer().getWidth() - x : x;
      // Any running animation is removed first, so only one view exists at a time.
      hide();
      // The view is a 160dp square.
      int rippleImageSize = ViewUtils.dpToPixels(80 * 2);
      animationView = new FrameSequenceImageView(host.getContext3());
      ViewGroup.MarginLayoutParams l = new ViewGroup.MarginLayoutParams(rippleImageSize, rippleImageSize);
      animationView.setLayoutParams(l);
      animationView.setOnFinishedListener(animation -> onAnimationFinished(animation));
      page.getMapContainer().addView(animationView);

      // Params are read again after addView because the parent may replace params it does not
      // accept; the cast expects margin-based params.
      l = (ViewGroup.MarginLayoutParams) animationView.getLayoutParams();
      // The margins put the square's centre at (x, y): a 480px square and x=980 give leftMargin
      // 740.
      l.leftMargin = x - rippleImageSize / 2;
      l.topMargin = y - rippleImageSize / 2;
      animationView.setLayoutParams(l);
      if (forever) {
        animationView.setLoopBehavior(2);
      } else {
        // A single play ends in onAnimationFinished, which removes the view.
        animationView.setLoopCount(1);
      }
      animationView.setAnimationResource(R.raw.map_loading);
    }

    private void onAnimationFinished(android.support.rastermill.FrameSequenceDrawable animation) {
      hide();
    }

    /**
     * Stops the animation, detaches it from its parent and drops the reference; when nothing is
     * shown it returns at once, so repeated calls do nothing.
     */
    public void hide() {
      if (animationView == null) {
        return;
      }
      animationView.stop();

      ViewGroup parent = (ViewGroup) animationView.getParent();
      if (parent != null) {
        parent.removeView(animationView);
      }
      animationView = null;
    }
  }

  /**
   * Holds one location pin in its own field rather than in the inherited map.
   */
  public static class FocusMarker extends MarkerGroup {
    FocusMarker(BaseMapPage page, PoiClusterRenderer host) {
      super(page, host);
    }

    private com.google.android.gms.maps.model.Marker marker;

    public void showFocus(LatLng center) {
      Logger.warnWithTag(TAG, "VMAP", "addFocusedMarker: " + center);

      // Empties the inherited map and removes the previous pin, so each call leaves exactly one
      // pin.
      markers.clear();
      clear();

      // The anchor is centred horizontally and 85% down the icon, and the maximum z-index keeps
      // the pin above markers that take counter z-indexes.
      marker = host.map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().icon(
          com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.poi_mark_location_page)).anchor(0.5f, 0.85f).zIndex(Float.MAX_VALUE).position(center));
    }

    /**
     * Removes the pin if there is one; a second call finds null and does nothing.
     */
    public void clear() {
      if (marker != null) {
        marker.remove();
      }
      marker = null;
    }
  }
}
