/*
 * Shows a map page of points of interest tagged with one query string. It loads points for the
 * visible bounds through a tag search and opens a post feed for the chosen points. showPoiMap
 * checks the position before starting the page, and onCreate reads the query back from the
 * arguments. The query then feeds the title, every bounds search and the presenter.
 */
package com.talrato.moment.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.widget.AppDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import org.json.JSONObject;

/**
 * Map page showing the points of interest for a hashtag.
 */
public class PoiMapFragment extends OverlayMapPage {

  private static final String TAG = "h";

  private String query;

  public static void showPoiMap(LayerFragment from, String query, LatLng position, ValueConsumer<Boolean> callback) {
    // For an invalid position, the callback gets false at once and true later when the not-found
    // dialog is dismissed, so it can be called twice. A valid position starts the page without
    // calling it.
    if (!LocationUtils.isValidLatLng(position)) {
      if (callback != null) callback.accept(false);
      from.showWidget(AppDialog.create(from.getContext())
        .setMessage(R.string.feed_not_found)
        .setOnDismissListener(dlg -> notifyDismissed(callback, dlg))
        .enableDefaultButtons());
      return;
    }

    PoiMapFragment fragment = new PoiMapFragment();
    Bundle args = new Bundle();
    // The query travels under the "data" key, which onCreate reads back; the zoom is fixed at 8.
    args.putString("data", query);
    args.putParcelable("position", position);
    args.putFloat("zoom", 8f);
    from.startFragment(fragment, args);
  }

  private static void notifyDismissed(ValueConsumer callback, DialogInterface dialog) {
    if (callback != null) callback.accept(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    query = getArguments().getString("data");
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);
    getActionBar().setTitle(getString(R.string.hashtag, query));
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    super.onMapReady(googleMap);
    try {
      // The my-location layer is enabled only when permission is held; a SecurityException is
      // printed and the map carries on without the layer.
      if (LocationService.hasLocationPermission(getContext())) {
        googleMap.setMyLocationEnabled(true);
      }
    } catch (SecurityException se) {
      se.printStackTrace();
    }
  }

  @Override
  public MapDataLoader createMapProvider() {
    return new MapDataLoader(this) {
      @Override
      public void query(LatLngBounds bounds, final MapDataLoader.ResultCallback<MapDataLoader.MapResult> callback) {
        // Every bounds query searches the same tag, and the JSON result is built into a MapResult
        // and passed straight to the loader's callback.
        Geo.queryTagBounds(PoiMapFragment.this.query, bounds).then(new ResponseHandler<JSONObject>() {
          @Override
          public void onResult(JSONObject json) {
            callback.accept(
              new MapDataLoader.MapResult.MapResultBuilder()
                .addFromJson(json)
                .build());
          }
        });
      }
    };
  }

  private static String getPlaceId(PointOfInterest poi) {
    return poi.place.id;
  }

  @Override
  public PostCubePresenter createPresenter(List<PointOfInterest> pois) {
    // The presenter receives only place ids, in the order of the given points.
    List<String> placeIds = Stream.fromIterable(pois)
      .map(PoiMapFragment::getPlaceId)
      .collect(Collectors.toList());

    return PostCubeLauncher.openWithTag(this, query, placeIds);
  }

  @Override
  public void loadPointOfInterest(PointOfInterest selectedPoi, List<PointOfInterest> poiList, ValueConsumer<GeoInfo> posConsumer, ValueConsumer<PointOfInterest> avatarConsumer, Action onOpen, Action onClose) {
    PostCubePresenter presenter = createPresenter(poiList);
    presenter.getArguments().putString("view_source", "poi");
    // Hands FeedUtils.openPresenter three actions: notifying avatarConsumer, onOpen, and showing
    // the not-found dialog.
    FeedUtils.openPresenter(this, presenter, () -> notifyResult(avatarConsumer), onOpen, this::showFeedNotFoundDialog);
  }

  private void notifyResult(ValueConsumer avatarConsumer) {
    // selectedPoi here is the page's field, not the parameter of loadPointOfInterest; a null
    // consumer is skipped.
    if (avatarConsumer != null) avatarConsumer.accept(selectedPoi);
  }

  private void showFeedNotFoundDialog() {
    showWidget(AppDialog.create(getContext())
      .setMessage(R.string.feed_not_found)
      .enableDefaultButtons());
  }
}
