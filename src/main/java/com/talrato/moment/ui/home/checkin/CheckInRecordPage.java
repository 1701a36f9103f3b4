/*
 * Map page where the user picks a nearby place to check in at, then sends a local broadcast to
 * launch the studio for it. Place lists come from Geo.fetchCurrentLocationGeoInfos, by location
 * with an empty keyword or by a typed keyword. They flow through searchCallback into places,
 * nearbyPlaces and CheckInPlaceView. Selecting a place runs a two-step camera animation and draws
 * a pulsing marker. A white cover hides the map until the map provider's first query or the end of
 * a camera animation removes it. Recording needs location, then camera and audio permission
 * requests, and a granted camera.
 */
package com.talrato.moment.ui.home.checkin;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.map.marker.MarkerCreator;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.haptic.HapticButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import java.util.List;

import org.parceler.Parcels;

public class CheckInRecordPage extends OverlayMapPage {

  private static final String TAG = CheckInRecordPage.class.getSimpleName();
  @BindView(R.id.button_my_location) HapticButton myLocationView;
  /**
   * Panel listing the places; created in onCreate and attached to the page on the first pre-draw.
   */
  private CheckInPlaceView placeView;
  /**
   * True while the latest request is a keyword search; applyPlaces reads it to keep keyword
   * results out of nearbyPlaces.
   */
  private boolean searchByQuery;
  /**
   * Set while animateCamera's two-step move runs, so onCameraMove can tell these programmatic
   * moves from user drags.
   */
  private boolean cameraAnimating;
  private Drawable giftBackground, popInBackground;
  /**
   * Drives the marker pulse; showPlaceMarker cancels the previous one before making a new one, and
   * the page pauses, resumes and cancels it with its lifecycle.
   */
  private ValueAnimator pulseAnimator;
  /**
   * Created on the first showPlaceMarker call and only moved afterwards, so this page shows at
   * most one such marker.
   */
  private Marker marker;
  /**
   * Last non-empty result list, by location or keyword; onMapPositioned shows it when it is
   * filled.
   */
  private final List<GeoInfo> places = Lists.newArrayList();
  /**
   * Cache of location-based results; when non-empty, loadNearbyPlaces replays it instead of
   * querying again.
   */
  private final List<GeoInfo> nearbyPlaces = Lists.newArrayList();
  private FrameLayout overlayView;
  /**
   * Lets a refreshed list reselect the same place; null until the first selectPlace.
   */
  private GeoInfo selectedPlace;

  private final ResponseHandler<List<GeoInfo>> searchCallback = new ResponseHandler<List<GeoInfo>>() {

    @Override public void onResult(List<GeoInfo> geoInfos) {
      Logger.debug(TAG, "searched places (" + geoInfos.size() + ") >" //
          + Stream.fromList(geoInfos).map(geoInfo -> describeGeo(geoInfo)).collect(Collectors.toList()));
      // List and view updates are posted to the UI thread because results are delivered from the
      // request's callback.
      runOnUiThread(() -> applyPlaces(geoInfos));
    }

    private void applyPlaces(List<GeoInfo> geoInfos) {
      // An empty result leaves places and the selection as they were, but the panel below still
      // receives the empty list.
      if (!geoInfos.isEmpty()) {
        places.clear();
        places.addAll(geoInfos);
        showPlaces(geoInfos);
      }
      // Keyword results never overwrite the nearby cache. When loadNearbyPlaces replays
      // nearbyPlaces itself, the equals check skips the clear() that would empty the list before
      // addAll.
      if (!searchByQuery && !nearbyPlaces.equals(geoInfos)) {
        nearbyPlaces.clear();
        nearbyPlaces.addAll(geoInfos);
      }
      placeView.setCheckInPlaces(geoInfos);
    }

    private String describeGeo(GeoInfo geoInfo) {
      return "\n" + geoInfo.getId() + ", " + geoInfo.getName() + ", " + geoInfo.getPosition();
    }
  };

  private void showPlaces(List<GeoInfo> geoInfos) {
    // selectPlace runs from requestLocation's callback rather than at once, since it measures from
    // the user's current location.
    requestLocation(null, () -> selectNearestPlace(geoInfos));
  }

  // keeps the previously selected place if it is still listed, else takes the first one
  private void selectNearestPlace(List<GeoInfo> geoInfos) {
    if (!geoInfos.isEmpty()) selectPlace(geoInfos.get(Math.max(0, geoInfos.indexOf(selectedPlace))));
  }

  /**
   * Pre-filling both lists makes onMapPositioned show these places at once; an empty list falls
   * back to loadNearbyPlaces. Enter and exit animations are set to 0.
   */
  public static void open(LayerFragment host, List<GeoInfo> geoInfos) {
    CheckInRecordPage page = new CheckInRecordPage();
    page.nearbyPlaces.addAll(geoInfos);
    page.places.addAll(geoInfos);
    page.setCallbackFragment(host, 0);
    host.startFragmentWithConfig(page, null, new FragmentConfig().setEnterAnim(0).setExitAnim(0));
  }

  @Override public HapticButton getMyLocationButton() {
    return myLocationView;
  }

  @Override public int getMapStyle() {
    return R.raw.map_style;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    popInBackground = ContextCompat.getDrawable(getContext(), R.drawable.checkin_popin_bg);
    giftBackground = ContextCompat.getDrawable(getContext(), R.drawable.checkin_gift_bg);
    placeView = new CheckInPlaceView(this);
    placeView.setActionDelegate(new CheckInPlaceView.ActionDelegate() {

      @Override public void onQaClick() {
        AnalyticsHelper.logEvent("Studio", "NearbyRewardsInfo");
        getActivity().onUserInteraction();
        WhatAreRewardsPage.open(CheckInRecordPage.this);
      }

      @Override public void onRecordClick(GeoInfo geoInfo) {
        AnalyticsHelper.logEventWithLabel("Studio", "Next", "CheckIn&Record");
        getActivity().onUserInteraction();
        // ensureLocation and its permission chain run only when checkLocationReady returns true.
        if (((TalratoActivity) getActivity()).checkLocationReady()) ensureLocation(geoInfo);
      }

      @Override public void onSearchFocused() {
        getActivity().onUserInteraction();
      }

      @Override public void onKeywordChanged(String keyword) {
        getActivity().onUserInteraction();
        KeyboardHelper.hideKeyboardFrom(getActivity());
        // Clearing the keyword goes back to the location-based list, which replays the cache when
        // it holds entries.
        if (TextUtils.isEmpty(keyword)) {
          loadNearbyPlaces();
        } else {
          searchPlaces(keyword);
        }
      }

      @Override public void onPlaceConfirmed(GeoInfo geoInfo) {
        getActivity().onUserInteraction();
        selectPlace(geoInfo);
      }

      @Override public void onExpanded() {
        getActivity().onUserInteraction();
        showMyLocationButton(false);
      }

      @Override public void onCollapsed() {
        getActivity().onUserInteraction();
      }
    });
  }

  @Override public void onFragmentCreated(View containerView, Bundle savedInstanceState) {
    super.onFragmentCreated(containerView, savedInstanceState);
    setScreenName("Studio_CheckIn&Record");
    getActionBar().setVisibility(View.GONE);
    addCloseButton();
    getMeAvatarView().hide();
    // The panel is attached on the first pre-draw, once the container is laid out; removing the
    // listener first makes this happen once.
    containerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override public boolean onPreDraw() {
        containerView.getViewTreeObserver().removeOnPreDrawListener(this);
        placeView.attachToPage(CheckInRecordPage.this);
        return true;
      }
    });
    // The tutorial dialog follows 1 s later and only when isTutorialShown returns true;
    // showTutorialIfAdded skips it if the page is no longer added.
    if (MiscPrefs.getInstance(getContext()).isTutorialShown("tutorial_checkin")) postToHandlerDelayed(() -> showTutorialIfAdded(), 1000L);
    // The map stays covered until the first map query or the end of a camera animation.
    showMapCover();
  }

  private void showTutorialIfAdded() {
    if (isAdded()) showTutorialDialog();
  }

  @Override public void onCameraMove() {
    super.onCameraMove();
    if (!cameraAnimating) placeView.expand();
  }

  @Override public boolean handleBackPress() {
    AnalyticsHelper.logEventWithLabel("Studio", "Back", "CheckIn&Record");
    return super.handleBackPress();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (pulseAnimator != null) pulseAnimator.cancel();
  }

  @Override public void onResume() {
    super.onResume();
    placeView.onDetached();
    if (pulseAnimator != null) pulseAnimator.resume();
  }

  @Override public void onPause() {
    super.onPause();
    placeView.onAttached();
    if (pulseAnimator != null) pulseAnimator.pause();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  private void addCloseButton() {
    // 72 dp square close button at the top start corner, moved below the status bar by
    // applyStatusBarOffset.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPixels(72.0F), ViewUtils.dpToPixels(72.0F));
    layoutParams.setMarginStart(ViewUtils.dpToPixels(2.0F));
    layoutParams.topMargin = ViewUtils.dpToPixels(8.0F);
    ImageView imageView = new ImageView(getContext());
    imageView.setLayoutParams(layoutParams);
    imageView.setImageResource(R.drawable.btn_cancel_map_44);
    imageView.setOnClickListener(v -> onCloseClicked(v));
    getRootView().addView(imageView);
    ViewUtils.applyStatusBarOffset(imageView, true);
  }

  private void onCloseClicked(View view) {
    AnalyticsHelper.logEventWithLabel("Studio", "Back", "CheckIn&Record");
    finish2();
  }

  private void showTutorialDialog() {
    CheckInTutorialDialog checkInTutorialDialog = new CheckInTutorialDialog(getContext());
    checkInTutorialDialog.setCallback(() -> onTutorialConfirmed());
    checkInTutorialDialog.show();
  }

  private void onTutorialConfirmed() {
    MiscPrefs.getInstance(getContext()).resetTutorial("tutorial_checkin");
  }

  @Override public void onMapReady(GoogleMap map) {
    super.onMapReady(map);
    // Calls onMapPositioned right away, so places load or show as soon as the map is ready.
    onMapPositioned();
  }

  @Override public void onMapPositioned() {
    super.onMapPositioned();
    // places is empty only when open passed none and no search has returned results yet, so a
    // location query runs.
    if (places.isEmpty()) {
      loadNearbyPlaces();
    } else {
      placeView.setCheckInPlaces(places);
      showPlaces(places);
    }
  }

  @Override public MapDataLoader createMapProvider() {
    // The provider loads no avatars or POIs: each query only removes the map cover and hands back
    // an empty result.
    return new MapDataLoader(this) {

      @Override public void query(LatLngBounds latLngBounds, MapDataLoader.ResultCallback<MapDataLoader.MapResult> callback) {
        removeMapCover();
        callback.accept(new MapDataLoader.MapResult.MapResultBuilder().build());
      }

      @Override public int getAvatarLimit() {
        return 0;
      }

      @Override public int getClusterThreshold() {
        return 1;
      }

      @Override public int getPoiLimit() {
        return 0;
      }
    };
  }

  /**
   * The cover is inserted at the map container's index + 1, so it sits just above the map in the
   * root's child order. The panel is disabled while the cover shows.
   */
  void showMapCover() {
    if (overlayView == null) {
      int mapIndex = getRootView().indexOfChild(getMapContainer());
      overlayView = new FrameLayout(getContext());
      overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      overlayView.setBackgroundColor(Color.WHITE);
      getRootView().addView(overlayView, mapIndex + 1);
    }
    overlayView.setVisibility(View.VISIBLE);
    placeView.setEnabled(false);
  }

  /**
   * Detaches and forgets the cover, so a later showMapCover builds a new one; with no cover it
   * only re-enables the panel.
   */
  void removeMapCover() {
    if (overlayView != null) {
      ViewUtils.detachView(overlayView);
      overlayView = null;
    }
    placeView.setEnabled(true);
  }

  /**
   * Location-based loading reuses nearbyPlaces when filled, otherwise queries with an empty
   * keyword. Without network nothing is requested and the panel is left as it was.
   */
  private void loadNearbyPlaces() {
    searchByQuery = false;
    if (nearbyPlaces.size() > 0) { // no need to query again
      try {
        searchCallback.onResult(nearbyPlaces);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    LatLng myLatLng = LocationService.getInstance(getContext()).getCurrentLatLng();
    Logger.debug(TAG, " - query by location service " + myLatLng);
    if (NetworkUtils.checkNetwork(getContext())) {
      placeView.setLoading();
      Geo.fetchCurrentLocationGeoInfos(getContext(), "").then(new ResponseHandler<List<GeoInfo>>() {

        @Override public void onResult(List<GeoInfo> geoInfos) {
          // With no places found, the camera centers on the user at zoom 14.5 and the empty list
          // still goes to searchCallback so the panel is updated.
          if (geoInfos.isEmpty()) {
            try {
              runOnUiThread(() -> centerOnLocation());
              searchCallback.onResult(geoInfos);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return;
          }
          runOnUiThread(() -> storePlaces(geoInfos));
        }

        private void storePlaces(List<GeoInfo> geoInfos) {
          try {
            searchCallback.onResult(geoInfos);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        private void centerOnLocation() {
          animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 14.5f), myLatLng);
        }
      });
    }
  }

  private void searchPlaces(String keyword) {
    // The flag is set before the request so applyPlaces leaves nearbyPlaces alone; without network
    // the flag is still set but nothing is fetched.
    searchByQuery = true;
    if (NetworkUtils.checkNetwork(getContext())) {
      placeView.setLoading();
      Geo.fetchCurrentLocationGeoInfos(getContext(), keyword).then(searchCallback);
    }
  }

  /**
   * Fits the camera to bounds around the user wide enough to reach the place, then draws its
   * marker. Example: a place 250 m away gives a fit distance of 260 m. With a root of 1800 px at
   * 3x density the fit height is 600 px, or 282 px when the place lies south of the user. Returns
   * early once the page is detached.
   */
  void selectPlace(GeoInfo geoInfo) {
    if (!isAdded()) return;
    selectedPlace = geoInfo;
    LatLng coordinate = geoInfo.getPosition();
    LatLng myLocation = LocationService.getInstance(getContext()).getCurrentLatLng();
    double latLngDistance = SphericalUtil.computeDistanceBetween(myLocation, coordinate);
    int padding = 10;
    double fitLatLngDistance = latLngDistance + padding;
    int adjustY = getBoundsHeight();
    if (geoInfo.getPosition().latitude < myLocation.latitude) adjustY = adjustY - ViewUtils.dpToPixels(106);
    animateToBounds(myLocation, MapViewUtils.boundsAround(myLocation, fitLatLngDistance), getBoundsWidth(), adjustY);
    showPlaceMarker(geoInfo);
    Logger.debug(TAG, "onLocationSelected: " + geoInfo.getName() + ", target: " + coordinate + ", my: " + myLocation);
  }

  private void animateToBounds(LatLng center, LatLngBounds bounds, int width, int height) {
    int padding = ViewUtils.dpToPixels(8);
    animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding), center);
  }

  /**
   * Applies update, then recenters so offset lands getTargetY pixels below the top of the screen.
   */
  private void animateCamera(CameraUpdate update, LatLng offset) {
    cameraAnimating = true;
    // cameraAnimating stays true through both steps (fit the bounds, then shift the center) and is
    // cleared only when endCameraAnimation runs after the second.
    animateCameraThen(update, () -> centerOn(offset));
  }

  private void centerOn(LatLng latLng) {
    // getOffsetLatLng runs only after the first step finishes, so it uses the projection of the
    // fitted camera.
    animateCameraThen(CameraUpdateFactory.newLatLng(getOffsetLatLng(latLng)), () -> endCameraAnimation());
  }

  private void endCameraAnimation() {
    cameraAnimating = false;
    // Every camera animation ends by removing the map cover and enabling the panel.
    removeMapCover();
  }

  @Override public void clearGeoInfo() {
    showMyLocationButton(false);
  }

  // shifts the point down so the target ends up in the upper part of the screen
  private Point toScreenPoint(LatLng latLng) {
    Point point = getMap().getProjection().toScreenLocation(latLng);
    // With a root height of 1800 px at 3x density: getBoundsHeight is 600, getHalfSpareHeight is
    // (600-318)/2 = 141, and getTargetY is 459. That gives a shift of 900-459 = 441 px, so
    // the target sits 441 px above the screen center.
    point.y = point.y + getRootView().getHeight() / 2 - getTargetY();
    return point;
  }

  private LatLng getOffsetLatLng(LatLng latLng) {
    Point point = toScreenPoint(latLng);
    return getMap().getProjection().fromScreenLocation(point);
  }

  private int getBoundsWidth() {
    return getRootView().getWidth();
  }

  private int getBoundsHeight() {
    return getRootView().getHeight() / 3;
  }

  private int getHalfSpareHeight() {
    return (getBoundsHeight() - ViewUtils.dpToPixels(106)) / 2;
  }

  /**
   * Screen y, from the top, where centerOn puts its target, since toScreenPoint shifts by half the
   * root height minus this value.
   */
  private int getTargetY() {
    return getHalfSpareHeight() + ViewUtils.dpToPixels(106);
  }

  void showPlaceMarker(GeoInfo geoInfo) {
    if (marker == null) marker = getMap().addMarker(new MarkerOptions().position(geoInfo.getPosition()));
    marker.setAnchor(0.5f, 0.5f);
    int width = ViewUtils.dpToPixels(80);
    // The gift icon and background are used only when popIn.type is "g" and isAttainable returns
    // true; otherwise the pop-in ones are used.
    boolean showGift = "g".equals(geoInfo.popIn.type) && geoInfo.popIn.isAttainable(getContext());
    View poiView = View.inflate(getContext(), R.layout.checkin_poi_view, null);
    poiView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
    ImageView icon = (ImageView) poiView.findViewById(R.id.iv_icon);
    icon.setImageResource(showGift ? R.drawable.gift_icon_72 : R.drawable.popin_icon_72);
    View background = poiView.findViewById(R.id.background);
    background.setBackground(showGift ? giftBackground : popInBackground);
    // Cancelling the old animator first stops it from redrawing the shared marker with the
    // previous place's view.
    if (pulseAnimator != null) pulseAnimator.cancel();
    int to = 100;
    // One cycle runs from 0 to 100 over 2000 ms and repeats until cancelled.
    pulseAnimator = ValueAnimator.ofInt(0, to).setDuration(2000);
    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pulseAnimator.addUpdateListener(animation -> onPulseUpdate(background, width, poiView, animation));
    pulseAnimator.start();
    marker.setPosition(geoInfo.getPosition());
  }

  /**
   * Each frame grows and fades the background: at value 25 with width 240 px (80 dp at 3x) the
   * background is 60 px and alpha 0.75. The view is then rendered to a bitmap again, because a
   * marker icon is a fixed image.
   */
  private void onPulseUpdate(View background, int width, View poiView, ValueAnimator animation) {
    // Stops redrawing once the page is detached, since frames can still arrive before onDestroy
    // cancels the animator.
    if (!isAdded()) return;
    int size = (int) animation.getAnimatedValue();
    float alpha = (100 - size) / 100f;
    background.setAlpha(alpha);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) background.getLayoutParams();
    layoutParams.width = layoutParams.height = (int) (width * size / 100f);
    background.setLayoutParams(layoutParams);
    setMarkerIcon(marker, poiView);
  }

  void setMarkerIcon(Marker marker, View poiView) {
    marker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerCreator.getInstance(getContext()).renderView(poiView)));
  }

  private void ensureLocation(GeoInfo geoInfo) {
    // The lambda gets the started service or null, and a null ends the flow in
    // ensureCameraPermission.
    LocationService.checkPermissionAndStart(getActivity(), R.string.permission_location_rationale_title_2, R.string.permission_location_rationale_content_2, true, locationService -> ensureCameraPermission(geoInfo, locationService));
  }

  private void ensureCameraPermission(GeoInfo geoInfo, LocationService locationService) {
    if (locationService == null) return;
    // Camera and microphone are requested together; below, only the camera result decides whether
    // to continue.
    new PermissionRequest.Builder(getActivity()) //
        .add(Manifest.permission.CAMERA, R.string.permission_camera_rationale)
        .add(Manifest.permission.RECORD_AUDIO, R.string.permission_record_audio_rationale, false) //
        .request(resultList -> launchStudio(geoInfo, resultList));
  }

  private void launchStudio(GeoInfo geoInfo, PermissionRequest.PermissionResult[] resultList) {
    for (PermissionRequest.PermissionResult result : resultList) {
      // Only a granted camera permission closes this page and broadcasts the chosen place, wrapped
      // with Parcels, under the launchStudio action; otherwise the page stays open.
      if (result.permission.equals(Manifest.permission.CAMERA) && result.granted) {
        finish2();
        sendLocalBroadcast(new Intent("com.talrato.moment.launchStudio").putExtra("location", Parcels.wrap(geoInfo)));
        break;
      }
    }
  }

  @Override public int getLayoutResId() {
    return R.layout.checkin_record_page;
  }
}
