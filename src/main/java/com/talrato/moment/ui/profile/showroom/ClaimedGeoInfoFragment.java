/*
 * Shows a list of GeoInfo places on an overlay map, centred on the place nearest the device's
 * current location at a fixed zoom of 14.5. The static open method copies the list into a new
 * fragment and passes the centre and zoom to it as arguments. When the map asks for its initial
 * places, the anonymous loader splits the places inside the visible bounds into up to six heaviest
 * places with posts and everything else. The nested renderer picks each marker's look from a cache
 * key built from the camera zoom and the point's post. With no bitmap cached it queues a dot, icon
 * or large labelled-view marker, and once a bitmap exists it applies it to the marker.
 * createPresenter turns a list of points into place ids for PostCubeLauncher.
 */
package com.talrato.moment.ui.profile.showroom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.marker.MarkerCreator;
import com.talrato.moment.map.marker.MarkerLayer;
import com.talrato.moment.map.marker.PoiClusterRenderer2;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class ClaimedGeoInfoFragment extends OverlayMapPage {

  private final static String TAG = "a";

  /**
   * Filled only by open before the fragment is started; the map loader reads it again each time it
   * computes initial places.
   */
  private final List<GeoInfo> geoInfos = Lists.newArrayList();

  /**
   * Picks as centre the place with the smallest spherical distance to the current location, so of
   * places 2 km and 800 m away the 800 m one wins. With an empty list no place is picked and the
   * position argument stays null.
   */
  public static void open(LayerFragment fragment, List<GeoInfo> geoInfos) {
    LatLng latLng = LocationService.getInstance(fragment.getContext()).getCurrentLatLng();

    LatLng center = null;
    double dist = Double.MAX_VALUE;
    for (GeoInfo info : geoInfos) {
      double d = SphericalUtil.computeDistanceBetween(latLng, info.place.position);
      if (d < dist) {
        center = info.place.position;
        dist = d;
      }
    }
    final ClaimedGeoInfoFragment fragment2 = new ClaimedGeoInfoFragment();
    // The places are copied into the new fragment's own list, so later changes to the caller's
    // list do not reach the map.
    fragment2.geoInfos.addAll(geoInfos);

    Bundle args = new Bundle();
    args.putParcelable("position", center);
    args.putFloat("zoom", 14.5f);
    fragment.startFragment(fragment2, args);
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    setScreenName("BizProfile_ClaimedGeoInfoMap");

    getActionBar().setTitle(R.string.setting_claimed_geoinfo);

    invalidateCaches();
  }

  @Override
  public MapDataLoader createMapProvider() {
    return new MapDataLoader(this) {
      @Override
      public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
      }

      @Override
      protected Pair<Collection<PointOfInterest>, Collection<PointOfInterest>> getInitialPlaces() {
        // The first collection of the returned pair holds the chosen places with posts and the
        // second the rest of the visible places, both converted to PointOfInterest in list order.
        LatLngBounds bounds = getVisibleBounds();
        List<GeoInfo> all = Stream.fromList(geoInfos).filter(l -> isInBounds(bounds, l)).collect(Collectors.toList());
        // up to six places with posts, heaviest first
        List<GeoInfo> places = Stream.fromList(all).filter(GeoInfo::hasPost).sorted(BY_WEIGHT).limit(6).collect(Collectors.toList());
        // the remaining places
        List<GeoInfo> trivials = Lists.newArrayList(all);
        // removeAll matches by GeoInfo equality, so every visible place not chosen above lands
        // here; ten visible places of which eight have posts give six in the first list and four
        // here.
        trivials.removeAll(places);
        List<PointOfInterest> pois1 = Stream.fromList(places).map(PointOfInterest::from).collect(Collectors.toList());
        List<PointOfInterest> pois2 = Stream.fromList(trivials).map(PointOfInterest::from).collect(Collectors.toList());
        return new Pair<>(pois1, pois2);
      }

      private boolean isInBounds(LatLngBounds bounds, GeoInfo l) {
        return bounds.contains(l.place.position);
      }
    };
  }

  @Override
  public PoiClusterRenderer2 createMinorRenderer(GoogleMap googleMap, PoiClusterManager clusterManager, MarkerLayer layer) {
    return new GeoInfoRenderer(this, googleMap, clusterManager, layer);
  }

  /**
   * Arguments are compared in reverse to get descending order: for weights 5 and 3 the place
   * weighing 5 sorts first.
   */
  private static int compareByWeight(GeoInfo g1, GeoInfo g2) {
    return Float.compare(g2.place.weight, g1.place.weight);
  }

  private static final Comparator<GeoInfo> BY_WEIGHT = (Comparator<GeoInfo>) (g1, g2) -> compareByWeight(g1, g2);

  static class GeoInfoRenderer extends PoiClusterRenderer2 {

    private final static String TAG = "a$a";

    public GeoInfoRenderer(ClaimedGeoInfoFragment layer, GoogleMap googleMap, PoiClusterManager clusterManager, MarkerLayer markerLayer) {
      super(layer.getContext(), googleMap, clusterManager, markerLayer);
    }

    public void addLargeIconMarker(PointOfInterest poi, Marker marker, String cacheKey) {
      MarkerCreator
          .getInstance(getContext3())
          .queueViewMarker(
              this, createMarkerView(poi, R.layout.map_poi_type_view), cacheKey, marker, false,
              bitmap -> iconScale(bitmap), bitmap -> anchorOf(bitmap));
    }

    /**
     * Scales the rendered view so its width becomes 15 dp: if that is 45 pixels and the bitmap is
     * 90 wide, the factor is 0.5.
     */
    private static Float iconScale(Bitmap bitmap) {
      return ViewUtils.dpToPixels(15.0f) * 1.0f / bitmap.getWidth();
    }

    /**
     * Returns a constant 0.5 whatever the bitmap; it is passed to the marker queue alongside the
     * scale.
     */
    private static Float anchorOf(Bitmap bitmap) {
      return 0.5f;
    }

    @Override
    protected void updateMarkerStyle(PointOfInterest poi, Marker marker) {
      // With nothing cached yet, the key prefix chooses which creator queues the bitmap.
      // "large_icon" keys do not start with "icon", so the three checks never overlap, and a key
      // with none of these prefixes leaves the marker as it is.
      final BitmapCache.CacheEntry entry = getCacheEntry(poi);
      final Bitmap bitmap = entry.bitmap;
      if (bitmap == null) {
        if (entry.key.startsWith("dot"))
          createDotMarker(poi, marker, entry.key);
        else if (entry.key.startsWith("icon"))
          createIconMarker(poi, marker, entry.key);
        else if (entry.key.startsWith("large_icon"))
          addLargeIconMarker(poi, marker, entry.key);
      } else {
        // A cached bitmap is applied only to visible markers this renderer owns. Icon markers take
        // their z-index from the shared overlay seed, while dots sit at a fixed 10000.
        if (marker.isVisible() && isOwnMarker(marker)) {
          marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

          marker.setAlpha(1.0f);
          marker.setZIndex(showsIcon(poi) ? MapViewUtils.overlayIdSeed.get() : 10000.0f);
        }
      }
    }

    @Override
    public void createIconMarker(PointOfInterest poi, Marker marker, String cacheKey) {
      MarkerCreator
          .getInstance(getContext3())
          .queueIcon(this, ViewUtils.getPixelOffset(R.dimen.marker_icon_size), cacheKey, marker, MapViewUtils.mapIconResId(getContext3(), poi.place.type));
    }

    @Override
    public String getCacheKey(PointOfInterest poi) {
      // Below zoom 11.5 every point is a dot. At or above it, a point whose post id is empty gets
      // the large labelled view and others a plain icon.
      String type = showsIcon(poi) ? TextUtils.isEmpty(poi.post.id) ? "large_icon" : "icon" : "dot";

      String textColor = Integer.toHexString(typeColors.getInt(poi.place.type));
      int offset = ViewUtils.getPixelOffset(R.dimen.marker_dot_size);
      if ("large_icon".equals(type)) {
        // Large icons append the point id so each gets its own cached bitmap. Dots use a per-point
        // size from dotSizes when one is stored, else the default dot dimension.
        type += ":" + poi.getId();
      } else if ("dot".equals(type) && dotSizes.containsKey(poi.getId())) {
        offset = dotSizes.get(poi.getId());
      }
      // A dot with no stored size yields dot, hasPost, place type, colour hex and the default dot
      // pixels joined by colons, so points differing in any part never share a bitmap.
      return type + ":" + poi.hasPost() + ":" + poi.place.type + ":" + textColor + ":" + offset;
    }

    @Override
    public float[] getAnchor(BitmapCache.CacheEntry entry) {
      // Large icon markers reuse the 15-dp-over-width value as their horizontal anchor with 0.5
      // vertically; other keys keep the base anchor.
      if (entry.key.startsWith("large_icon"))
        return new float[]{ViewUtils.dpToPixels(15.0f) * 1.0f / entry.bitmap.getWidth(), 0.5f};
      return super.getAnchor(entry);
    }

    @Override
    public boolean showsIcon(PointOfInterest poi) {
      // Depends only on the camera zoom, not on the point, so all markers switch between dots and
      // icons together when the zoom crosses 11.5.
      return map.getCameraPosition().zoom >= 11.5f;
    }

    public View createMarkerView(PointOfInterest poi, int layoutId) {
      // Inflated without a parent and filled with the place name and the type icon; MarkerCreator
      // renders it into the marker bitmap.
      View root = View.inflate(getContext3(), layoutId, null);
      TextView poiTypeName = root.findViewById(R.id.textview_location_name);
      poiTypeName.setText(poi.place.name);
      ImageView thumbnail = root.findViewById(R.id.imageview_thumbnail);
      thumbnail.setImageResource(MapViewUtils.iconResId(getContext3(), poi.place.type));
      return root;
    }
  }

  private static String idOf(PointOfInterest poi) {
    return poi.place.id;
  }

  @Override
  public PostCubePresenter createPresenter(List<PointOfInterest> pois) {
    // Needs a non-empty list, since ids.get(0) throws otherwise; the first point's place id is
    // passed as the starting place.
    List<String> ids = Stream.fromList(pois).map(ClaimedGeoInfoFragment::idOf).collect(Collectors.toList());
    return PostCubeLauncher.openWithPlaces(this, ids, ids.get(0));
  }
}
