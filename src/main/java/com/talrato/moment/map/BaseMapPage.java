/*
 * Hosts a Google Map in a child fragment and layers clustered points of interest, avatar previews
 * and custom markers over it; subclasses adjust it through factory and hook methods. onMapReady
 * wires three PoiClusterManager layers to ClusterManager caches and renderers and binds them to a
 * MapDataLoader. onCameraMove marks the page busy and resets previews; onCameraIdle schedules
 * updateMapState, which recomputes tile level and grid point, notifies OnCameraChangeListener
 * instances, queries tiles and broadcasts "camera_idle" for one-shot waiters. Taps, location
 * events, feed broadcasts and presenter closes share idle, navigationMode, navigationBounds and
 * selectedPoi, and most methods need googleMap, which is set only in onMapReady.
 */
package com.talrato.moment.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.cluster.ClusterManager;
import com.talrato.moment.map.marker.AvatarClusterRenderer;
import com.talrato.moment.map.marker.MarkerLayer;
import com.talrato.moment.map.marker.PoiClusterRenderer;
import com.talrato.moment.map.marker.PoiClusterRenderer2;
import com.talrato.moment.map.marker.PoiMarkerRenderer;
import com.talrato.moment.map.model.PointLevel;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.map.poi.PoiTileUtils;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.avatar.AvatarWardrobePage;
import com.talrato.moment.ui.geoinfo.GeoinfoView;
import com.talrato.moment.ui.home.view.PoiStats;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.DeviceUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.avatar.AvatarLayer;
import com.talrato.moment.widget.avatar.AvatarVideoView;
import com.talrato.moment.widget.avatar.MeAvatarView;
import com.talrato.moment.widget.bubble.BubbleVideoView;
import com.talrato.moment.widget.bubble.BubbleVideoViewManager;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import org.json.JSONObject;
import org.parceler.Parcels;

import java.util.List;

/**
 * Subclasses shape the page by overriding the factory methods (createMapFragment,
 * createMajorRenderer, createAvatarRenderer, createMinorRenderer, createAvatarLayer,
 * createMapProvider, createPresenter) and the hooks (getMapStyle, getFeedSource, onLocationReady,
 * onMapAvailable, isPreviewVisible, isPoiSelectionEnabled, requestPlaceFeeds). The class acts as
 * its own tap, camera-move, camera-idle, map-loaded and map-ready listener, and as the
 * PostCubePresenter action listener that picks where a closing presenter shrinks to.
 */
public abstract class BaseMapPage extends LayerFragment
        implements TapMapFragment.OnMapTapListener, PostCubePresenter.ActionListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    private static final String TAG = "BaseMapPage";

    // Loader Layer ======================================================
    private Runnable loaderRunnable;

    /**
     * Created on first use by getMyLocationButton. Visibility changes go to its inflated parent
     * wrapper, whose tag "hide" marks a permanent hide that animated shows respect.
     */
    private HapticButton myLocationButton;

    /**
     * Set only in variant B and only when the layout has preview_post_layout; otherwise null.
     * bubbleVideoManager is used in the other case, so at most one of the two is non-null, and
     * every use checks for null.
     */
    private AvatarLayer avatarVideoManager;

    private BubbleVideoViewManager bubbleVideoManager;

    /**
     * Non-null only when the layout contains realtime_avatar_layout. When present, onTap checks it
     * before anything else and resetMyLocationIndicator turns off the map's own location dot.
     */
    private MeAvatarView meAvatarView;

    // for debugging
    private RelativeLayout previewLayout;

    /**
     * Box around the visible center, a third of the way to the visible corners, rebuilt in
     * onCameraIdle during navigation mode. Null forces the next navigation-mode idle to rebuild
     * it; requestLocation and onStop set it to null.
     */
    private LatLngBounds navigationBounds;

    /**
     * The east, west, plus-five, minus-five and random-move buttons exist only when
     * setupDebugControls finds realtime_avatar_layout; they drive LocationService's simulated
     * movement.
     */
    private Button eastButton;

    private Button westButton;

    private Button plusFiveButton;

    private Button minusFiveButton;

    private Button randomMoveButton;

    /**
     * Null until onMapReady, which assigns it once. getVisibleBounds throws while it is null, and
     * clearMapLayers skips its work; most other methods dereference it directly and so must run
     * after the map is ready.
     */
    GoogleMap googleMap;

    // Marker Layer ======================================================
    PoiClusterManager majorLayer;

    /**
     * The three cluster layers are created together in onMapReady and stay null before it. onTap
     * checks custom markers, then the major layer, then the minor layer; the avatar layer takes
     * part in taps only through avatarVideoManager.
     */
    PoiClusterManager avatarLayer;

    PoiClusterManager minorLayer;

    /**
     * Shares the major renderer and is handed to the minor renderer, so onMapReady must create it
     * between those two renderers. Its focus, loading, new and uploading marker groups are reached
     * directly from this page.
     */
    MarkerLayer customMarkers;

    /**
     * Last camera zoom after MapViewUtils.roundTo(zoom, 1); updateMapState compares against it to
     * detect zoom changes.
     */
    public float currentZoom;

    /**
     * Set in onLocationServiceReady before the camera is focused, so the next onCameraIdle skips
     * the navigation distance check and animated shows of the location button. updateMapState
     * clears it after that idle is processed.
     */
    protected boolean locationPending;

    /**
     * Set by updateMapState when the rounded zoom differs, read in the same call to decide on a
     * query, then cleared.
     */
    protected boolean zoomChanged;

    /**
     * Set only together with zoomChanged, when the tile level derived from the zoom differs; it
     * also becomes the clear flag passed to queryMapTiles.
     */
    protected boolean levelChanged;

    /**
     * May be absent from a subclass layout, which is why every use checks it for null.
     */
    @BindView(R.id.action_bar)
    HapticActionBar mActionBar;

    @BindView(R.id.map_container)
    ViewGroup mMapContainer;

    /**
     * Overlay shown while the page is hidden and faded out when it becomes visible; its tag
     * "animating" keeps fades from overlapping.
     */
    @BindView(R.id.map_mask)
    View mMapMaskView;

    // for selecting POI
    protected PointOfInterest selectedPoi;

    /**
     * Created in onMapReady and null before it; queryMapTiles and updateMapState check for null,
     * while the feed broadcast handler calls it directly.
     */
    protected MapDataLoader mapProvider;

    /**
     * Makes askLocationService start the location flow at most once per page instance.
     */
    private boolean locationAsked;

    /**
     * False until the first focusTargetOnMap or onInitialLocation. While false, focusTargetOnMap
     * jumps without animation instead of animating.
     */
    private boolean navigated;

    private SupportMapFragment mapFragment;

    private FrameSequenceImageView loaderView;

    /**
     * The three caches serve as clustering algorithms for the major, avatar and minor layers.
     * updateMapState feeds each the same visible bounds and invalidateCaches empties all three.
     */
    private final ClusterManager<PointOfInterest> majorCache = new ClusterManager<>("major", 100, 20, 100);

    private final ClusterManager<PointOfInterest> avatarCache = new ClusterManager<>("avatar", 100, 45, 157);

    private final ClusterManager<PointOfInterest> minorCache = new ClusterManager<>("minor", 200, 10, 2);

    /**
     * Notified from updateMapState in the order zoom, level, position.
     */
    private final List<OnCameraChangeListener> cameraListeners = Lists.newArrayList();

    /**
     * Current tile: a level from PoiTileUtils.zoomToLevel and the grid point of the camera target
     * at that level. updateMapState changes it in place, and this same object goes to
     * queryMapTiles.
     */
    public final PointLevel mapTile = new PointLevel();

    /**
     * Starts true so the first updateMapState queries tiles even if the computed grid point
     * matches the initial one.
     */
    protected boolean positionChanged = true;

    /**
     * When false, updateMapState only refreshes previews and does not query. focusTargetOnMap
     * turns it on for the first jump.
     */
    private boolean autoQuery = true;

    /**
     * True from onCameraIdle until the next onCameraMove. updateMapState runs after a delay and
     * checks this flag, so an idle followed quickly by more movement produces no query.
     */
    private boolean idle = true;

    /**
     * Written on the UI thread by refreshUserOnScreen, so a read right after a refresh call can
     * still see the earlier value.
     */
    protected boolean userOnScreen = true;

    private boolean myLocationEnabled = true;

    /**
     * Entered once the location service is ready and ends when the camera drifts more than 20 from
     * the user, when an avatar or POI is opened, or when the page becomes invisible. While on, the
     * screen is kept awake.
     */
    private boolean navigationMode = false;

    // event receiver
    private final BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        // Registered in onMapReady for the two location and sensor events, the avatar update and
        // the feed update, and unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // The on-screen check runs even while the camera is moving; following the user and
                // redrawing the indicator wait for idle.
                case "ev_location_changed":
                    refreshUserOnScreen();

                    if (!isIdle()) {
                        return;
                    }

                    // The camera is moved straight to the user, then the move and idle handlers
                    // run at once, so previews reset and updateMapState is scheduled for the new
                    // position without waiting for the map's callbacks.
                    if (isNavigationMode()) {
                        // change location in navigation mode
                        moveTo(LocationService.getInstance(getContext()).getCurrentLatLng());

                        onCameraMove();
                        onCameraIdle();
                    }
                    // Runs for every idle location change, in or out of navigation mode, to
                    // reposition the user's avatar.
                    resetMyLocationIndicator();
                    break;

                case "ev_sensor_changed":
                    resetMyLocationIndicator();
                    break;

                // A changed avatar needs fresh previews, so the current tile is queried again with
                // clear set to true.
                case "com.talrato.moment.MyMapAvatarUpdated":
                    resetPreview();
                    queryDefaultTiles();
                    break;

                case "com.talrato.moment.FeedUpdated": {
                    // Only posts by the current user are acted on; others fall through to the
                    // final return.
                    Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    // only events about my own posts are handled
                    if (feed != null && UserUtils.isSelf(feed.source.user)) {
                        switch (intent.getStringExtra("action")) {
                            // Caches are dropped first so the query fetches fresh data. The tile
                            // is queried again only when the deleted post's position lies in the
                            // visible region, since otherwise the markers on screen are
                            // unaffected.
                            case "delete": {
                                mapProvider.clearCaches();

                                if (getMap().getProjection().getVisibleRegion().latLngBounds.contains(feed.geo.getPosition())) {
                                    queryMapTiles(mapTile, true);
                                } else {
                                    Logger.logWarn("deleted post " + feed.id + "/" + feed.geo.place + " is out of visible region.");
                                }

                                // just update, non-cluster
                                PointOfInterest poi = new PointOfInterest();
                                // A throwaway POI holding just the post's place is enough to
                                // remove the matching new-post marker.
                                poi.place = feed.geo.place;
                                customMarkers.newMarkers.removeNewMarker(poi);
                                return;
                            }

                            case "modify": {
                                mapProvider.clearCaches();

                                Feed origin = Parcels.unwrap(intent.getParcelableExtra("origin"));
                                LatLngBounds bounds = getMap().getProjection().getVisibleRegion().latLngBounds;

                                // A moved post may have left or entered the view, so the tile is
                                // queried again when either the new or the original position is
                                // visible.
                                if (!bounds.contains(feed.geo.getPosition()) && !bounds.contains(origin.geo.getPosition())) {
                                    Logger.logWarn("[Feed.Action.MODIFY] modified post " + feed.id + "/" + feed.geo.place + " is out of visible region.");
                                } else {
                                    Logger.logWarn("[Feed.Action.MODIFY] modified post " + feed.id + "/" + feed.geo.place + " is in visible region.");
                                    queryMapTiles(mapTile, true);
                                }

                                // just update, non-cluster
                                PointOfInterest poi = new PointOfInterest();
                                // The marker removed is the one at the original place, the
                                // position before the change.
                                poi.place = origin.geo.place;
                                customMarkers.newMarkers.removeNewMarker(poi);
                                return;
                            }

                            default:
                                return;
                        }
                    }
                    return;
                }

                default:
                    break;
            }
        }
    };

    /**
     * The map page shows only a back icon and no app bar.
     */
    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        toolbar.showBackIcon()
                .hideAppBar();
    }

    @Override
    public void onFragmentCreated(View root, Bundle savedInstanceState) {
        // Only an existing TapMapFragment in map_container is reused; anything else leads to a new
        // one from createMapFragment. getMapAsync then leads to onMapReady, where the map setup
        // happens.
        super.onFragmentCreated(root, savedInstanceState);

        // 地圖
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (fragment instanceof TapMapFragment) {
            mapFragment = fragment;
            Logger.debug(TAG, "TalratoMapView " + mapFragment + " found.");
        } else {
            mapFragment = createMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
            Logger.debug(TAG, "TalratoMapView " + mapFragment + " created.");
        }
        mapFragment.getMapAsync(this);

        if (mActionBar != null) {
            mActionBar.setOnBackButtonClickListener(this::onBackButtonClick);
            mActionBar.setOnNextButtonClickListener(this::onNextButtonClick);
        }

        // Order matters: preview managers and debug controls need their layout containers, and
        // getMyLocationButton inflates and adds the button to the root on first call.
        setupPreviewLayer();
        setupDebugControls();
        getMyLocationButton().setOnClickListener(this::onMyLocationClick);

        // The button's selected state mirrors whether location permission is already granted.
        setMyLocationAvailable(LocationService.hasLocationPermission(getContext()));
    }

    private void onBackButtonClick(View v) {
        handleBackPress();
    }

    /**
     * Next does not navigate; it broadcasts "close_nested_pages" with the camera's current target
     * and zoom.
     */
    private void onNextButtonClick(View v) {
        closeNestedPages();
    }

    /**
     * Empties the three clustering caches without starting a new query.
     */
    public void invalidateCaches() {
        majorCache.clearItems();
        minorCache.clearItems();
        avatarCache.clearItems();
    }

    /**
     * Picks one preview style: an AvatarLayer in variant B, otherwise bubble videos whose clicks
     * open a POI list. Without preview_post_layout, neither is created.
     */
    @SuppressLint("MissingPermission")
    private void setupPreviewLayer() {
        RelativeLayout previewLayout = (RelativeLayout) findView(R.id.preview_post_layout);
        if (previewLayout != null) {
            if (VariantSwitch.isVariantB()) {
                avatarVideoManager = createAvatarLayer(previewLayout);
            } else {
                bubbleVideoManager = new BubbleVideoViewManager(this, previewLayout)
                        .setOnBubbleClickListener(this::onBubbleClicked);
            }
        }
    }

    private void onBubbleClicked(BubbleVideoView view) {
        // A bubble stands for a single POI, so the list holds just that one at the bubble marker's
        // position.
        openPoiList(view.getMarker().getPosition(), Lists.newArrayList(new PointOfInterest[]{view.getPointOfInterest()}));
    }

    // for debugging
    private void setupDebugControls() {
        // Builds meAvatarView and a debug panel below it only when realtime_avatar_layout exists.
        // The panel starts invisible, and onFragmentVisible2 shows it when MiscPrefs enables the
        // avatar controller.
        RelativeLayout realtimeLayout = (RelativeLayout) findView(R.id.realtime_avatar_layout);
        if (realtimeLayout != null) {
            realtimeLayout.setVisibility(View.VISIBLE);
            meAvatarView = new MeAvatarView(this, realtimeLayout);

            previewLayout = new RelativeLayout(getContext());
            previewLayout.setVisibility(View.INVISIBLE);
            // addView without parameters gives the child RelativeLayout default layout params,
            // which is why the casts below work; the rules align the panel under meAvatarView,
            // matching its width.
            realtimeLayout.addView(previewLayout);
            ((RelativeLayout.LayoutParams)previewLayout.getLayoutParams()).addRule(
                    RelativeLayout.BELOW, meAvatarView.getId());
            ((RelativeLayout.LayoutParams)previewLayout.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_START, meAvatarView.getId());
            ((RelativeLayout.LayoutParams)previewLayout.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_END, meAvatarView.getId());

            // row one
            LinearLayout rowOneLayout = new LinearLayout(getContext());
            // Generated IDs let the RelativeLayout BELOW rules reference these rows.
            rowOneLayout.setId(ViewCompat.generateViewId());
            rowOneLayout.setOrientation(LinearLayout.HORIZONTAL);
            previewLayout.addView(rowOneLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // move west
            westButton = new Button(getContext());
            westButton.setId(ViewCompat.generateViewId());
            westButton.setText("西");
            westButton.setTextSize(12);
            westButton.setBackgroundResource(R.drawable.bg_with_shadow_black30);
            westButton.setOnClickListener(this::onWestClick);
            // Weight 1 on both buttons splits the row evenly between west and east.
            rowOneLayout.addView(westButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // move east
            eastButton = new Button(getContext());
            eastButton.setId(ViewCompat.generateViewId());
            eastButton.setText("東");
            eastButton.setTextSize(12);
            eastButton.setBackgroundResource(R.drawable.bg_with_shadow_black30);
            eastButton.setOnClickListener(this::onEastClick);
            rowOneLayout.addView(eastButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // row two
            LinearLayout rowTwoLayout = new LinearLayout(getContext());
            rowTwoLayout.setId(ViewCompat.generateViewId());
            rowTwoLayout.setOrientation(LinearLayout.HORIZONTAL);
            previewLayout.addView(rowTwoLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams)rowTwoLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, rowOneLayout.getId());

            // plus five
            plusFiveButton = new Button(getContext());
            plusFiveButton.setId(ViewCompat.generateViewId());
            plusFiveButton.setText("+5");
            plusFiveButton.setTextSize(12);
            plusFiveButton.setBackgroundResource(R.drawable.bg_with_shadow_black30);
            plusFiveButton.setOnClickListener(this::onPlusFiveClick);
            rowTwoLayout.addView(plusFiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // minus five
            minusFiveButton = new Button(getContext());
            minusFiveButton.setId(ViewCompat.generateViewId());
            minusFiveButton.setText("-5");
            minusFiveButton.setTextSize(12);
            minusFiveButton.setBackgroundResource(R.drawable.bg_with_shadow_black30);
            minusFiveButton.setOnClickListener(this::onMinusFiveClick);
            rowTwoLayout.addView(minusFiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            // random move
            randomMoveButton = new Button(getContext());
            randomMoveButton.setId(ViewCompat.generateViewId());
            randomMoveButton.setText("Random Move");
            randomMoveButton.setTextSize(12);
            randomMoveButton.setBackgroundResource(R.drawable.bg_with_shadow_black30);
            randomMoveButton.setOnClickListener(this::onRandomMoveClick);
            previewLayout.addView(randomMoveButton, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams)randomMoveButton.getLayoutParams()).addRule(RelativeLayout.BELOW, rowTwoLayout.getId());
        }
    }

    /**
     * Debug buttons call LocationService to change the simulated heading, change speed by plus or
     * minus 5, or jump to a random location.
     */
    private void onWestClick(View v) {
        LocationService.getInstance(getContext()).setDirection("W");
    }

    private void onEastClick(View v) {
        LocationService.getInstance(getContext()).setDirection("E");
    }

    private void onPlusFiveClick(View v) {
        LocationService.getInstance(getContext()).adjustSpeed(5);
    }

    private void onMinusFiveClick(View v) {
        LocationService.getInstance(getContext()).adjustSpeed(-5);
    }

    private void onRandomMoveClick(View v) {
        LocationService.getInstance(getContext()).randomizeLocation();
    }

    /**
     * Lazily inflates my_location_view and adds it to the root view, which must be a
     * RelativeLayout because of the cast. The wrapper goes to the bottom end corner with negative
     * margins (minus 10 dp below, minus 2 dp at the end), so it slightly overhangs the edge.
     * Returns the button; show and hide work on its parent.
     */
    public HapticButton getMyLocationButton() {
        if (myLocationButton == null) {
            View view = View.inflate(getContext(), R.layout.my_location_view, null);
            myLocationButton = (HapticButton) view.findViewById(R.id.button_my_location);
            getRootView().addView(view);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = ViewUtils.dpToPixels(-10);
            params.setMarginEnd(-ViewUtils.dpToPixels(2));
            view.setLayoutParams(params);
        }
        return myLocationButton;
    }

    /**
     * Back to the default minus 10 dp bottom margin, used after the geoinfo panel closes.
     */
    public void lowerMyLocationButton() {
        View parent = (View) getMyLocationButton().getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        params.bottomMargin = ViewUtils.dpToPixels(-10);
        parent.setLayoutParams(params);
    }

    /**
     * A 48 dp bottom margin lifts the button while the geoinfo panel is open.
     */
    public void raiseMyLocationButton() {
        View parent = (View) getMyLocationButton().getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        params.bottomMargin = ViewUtils.dpToPixels(48);
        parent.setLayoutParams(params);
    }

    /**
     * Without animation, the wrapper is shown at once and its tag is cleared, overriding a
     * permanent hide. With animation, nothing happens if it is already visible, a location request
     * is pending, or a tag is set. For example, after hideMyLocationButton(true), onCameraIdle's
     * animated show does nothing until resetLocationButton or onFragmentVisible2 shows it without
     * animation.
     */
    public void showMyLocationButton(boolean animated) {
        Logger.verbose(TAG, "showMyLocationButton: animated=" + animated);
        View parent = (View) getMyLocationButton().getParent();

        if (animated == false) {
            parent.clearAnimation();
            parent.setVisibility(View.VISIBLE);
            parent.setTag(null);
        } else {
            if (parent.getVisibility() == View.VISIBLE || this.locationPending || parent.getTag() != null) {
                return;
            }

            AnimHelper.fadeIn(parent, a -> showViewAfterAnimation(parent, a), null);
        }
    }

    private static void showViewAfterAnimation(View view, Animation a) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A permanent hide tags the wrapper "hide" so later animated shows skip it; a temporary hide
     * clears the tag.
     */
    public void hideMyLocationButton(boolean permanent) {
        Logger.verbose(TAG, "hideMyLocationButton: permanent=" + permanent);
        ViewGroup parent = (ViewGroup) getMyLocationButton().getParent();

        parent.setVisibility(View.GONE);
        parent.setTag(permanent ? "hide" : null);
    }

    /**
     * Selected means location is usable: permission is granted or the service started.
     */
    public void setMyLocationAvailable(boolean selected) {
        Logger.verbose(TAG, "setMyLocationAvailable: " + selected);
        getMyLocationButton().setSelected(selected);
    }

    protected void focusTarget(LatLng target) {
        // -999 marks "keep the current zoom"; focusTargetOnMap checks that exact value.
        focusTargetOnMap(target, -999);
    }

    /**
     * After the first navigation, the camera animates to the target, with an invalid target
     * replaced by MapViewUtils.DEFAULT_CENTER. On the first call it jumps: zoom 8 for a valid
     * target, or DEFAULT_CENTER at zoom 2, enables autoQuery, shows the location button on the
     * next camera_idle, and posts onLocationReady. For example, an invalid first target lands on
     * DEFAULT_CENTER at zoom 2.
     */
    protected void focusTargetOnMap(LatLng target, float zoom) {
        Logger.debug(TAG, "  - focusTargetOnMap { position: " + target + ", zoom: " + zoom + ", navigated: " + navigated + " }");

        if (this.navigated) {
            if (zoom == -999) {
                animateCamera(CameraUpdateFactory.newLatLng(
                        !LocationUtils.isValidLatLng(target) ? MapViewUtils.DEFAULT_CENTER : target));
            } else {
                animateCamera(CameraUpdateFactory.newLatLngZoom(
                        !LocationUtils.isValidLatLng(target) ? MapViewUtils.DEFAULT_CENTER : target, zoom));
            }
        } else {
            this.navigated = true;
            Logger.debug(TAG, "  - moveCameraImmediately: " + target);

            CameraUpdate update = LocationUtils.isValidLatLng(target) ?
                    CameraUpdateFactory.newLatLngZoom(target, 8) :
                    CameraUpdateFactory.newLatLngZoom(MapViewUtils.DEFAULT_CENTER, 2);
            setAutoQuery(true);
            moveCameraThen(update, this::resetLocationButton);

            postToHandler(this::onLocationReady);
        }
    }

    protected void onMyLocationClick(View v) {
        requestLocation(v, null);
    }

    /**
     * Clearing navigationBounds makes the first navigation-mode idle after the request rebuild the
     * box and reset avatars.
     */
    protected void requestLocation(final View hideView, final Runnable onReady) {
        navigationBounds = null;
        LocationService.checkPermissionAndStart(getActivity(),
                R.string.permission_location_rationale_title_1,
                R.string.permission_location_rationale_content_1,
                true,
                service -> onLocationServiceReady(hideView, onReady, service));
    }

    /**
     * A null service means location is unavailable: the button is marked unavailable, navigation
     * mode is not entered, but onLocationReady and onReady still run. locationPending is raised
     * before focusing so the camera's next idle neither ends navigation mode on distance nor fades
     * the button back in; the clicked button's wrapper fades out meanwhile.
     */
    private void onLocationServiceReady(final View hideView, final Runnable onReady, LocationService locationService) {
        setMyLocationAvailable(locationService != null);
        this.locationPending = true;
        if (hideView != null) {
            View parent = (View) hideView.getParent();
            AnimHelper.fadeOut(parent, null, a -> hideViewAfterAnimation(parent, a));
        }

        if (locationService != null) {
            // Zoom 14.5 is applied, and navigation mode starts right away while the animation is
            // still running.
            focusTargetOnMap(LocationService.getInstance(getContext()).getCurrentLatLng(), 14.5F);
            enterNavigationMode();
        }
        onLocationReady();

        if (onReady != null) {
            onReady.run();
        }
    }

    private static void hideViewAfterAnimation(View view, Animation a) {
        view.setVisibility(View.GONE);
    }

    /**
     * Shows the button at once, clearing any permanent-hide tag.
     */
    protected void resetLocationButton() {
        showMyLocationButton(false);
    }

    /**
     * Clears the POI sets and renderer caches of all cluster layers and releases the map provider.
     */
    @Override
    public void onDestroyFragment(View root) {
        super.onDestroyFragment(root);
        // Each layer is null if onMapReady never ran, hence the checks before clearing.
        if (majorLayer != null) {
            majorLayer.clearPoiSet();
            ((PoiMarkerRenderer) majorLayer.getRenderer()).clearCache();
        }

        if (avatarLayer != null) {
            avatarLayer.clearPoiSet();
            ((PoiMarkerRenderer) avatarLayer.getRenderer()).clearCache();
        }

        if (minorLayer != null) {
            minorLayer.clearPoiSet();
            ((PoiMarkerRenderer) minorLayer.getRenderer()).clearCache();
        }

        if (mapProvider != null) {
            mapProvider.release();
        }
    }

    @Override
    public void onFragmentVisible2() {
        // Reverses onFragmentInvisible: the mask fades out and previews resume. The button stays
        // hidden permanently until a first navigation has happened and is shown directly
        // afterwards. Location is asked for here too, since askLocationService only starts when
        // this page is on top.
        super.onFragmentVisible2();

        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (fragment != null && fragment.isResumed()) {
            fragment.onResume();
        }
        hideMapMask();
        resumePreview();

        Logger.debug(TAG, "onFragmentVisible:: mapNavigation= " + isNavigated());

        if (isNavigated() == false) {
            hideMyLocationButton(true);
        } else {
            showMyLocationButton(false);
        }

        askLocationService(getMap());

        if (previewLayout != null) {
            previewLayout.setVisibility(MiscPrefs.getInstance(getContext()).isMeAvatarController() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Navigation mode ends and geoinfo is cleared unless its panel is expanded. Loader and
        // marker animations stop, the mask covers the map, the child map fragment is paused, and
        // the button is hidden permanently.
        exitNavigationMode();

        GeoinfoView view = GeoinfoView.find(this);
        if (view == null || view.isExpanded() == false) {
            clearGeoInfo();
        }
        hideLoader();

        clearMapLayers();

        showMapMask(true);

        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (fragment != null) {
            fragment.onPause();
        }
        hideMyLocationButton(true);
        suspendPreview();
    }

    @Override
    public void onResume() {
        // Preview playback follows the fragment lifecycle, paired with suspendPreview in onPause.
        super.onResume();
        resumePreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        suspendPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cameraReceiver);
    }

    @Override
    public boolean handleBackPress() {
        // return true if fragment wants to consume "back" event
        if (GeoinfoView.minimize(this)) {
            return true;
        }
        getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
        return super.handleBackPress();
    }

    // Controller Actions ======================================================
    @Override
    public boolean onTap(int xPos, int yPos) {
        // Hit tests run in priority order and the first hit consumes the tap: loading avatars
        // block everything, then meAvatarView, then AvatarLayer avatars and captions, custom
        // markers, the major cluster and the minor cluster. Returns true when a tap was handled;
        // an empty tap clears geoinfo and returns false.
        LatLng position = null;

        if (meAvatarView != null && meAvatarView.isLoading()) {
            return false;
        }

        // an avatar still loading blocks further taps
        if (avatarVideoManager != null) {
            List<AvatarVideoView> avatars = avatarVideoManager.getAvatarViews();
            for (int i = 0; i < avatars.size(); i++) {
                if (avatars.get(i).isLoading()) {
                    return false;
                }
            }
        }

        // A hit on the user's avatar marks it loading, which blocks further taps, and opens the
        // wardrobe after 1000 ms so the bounce animation can play; onAvatarWardrobe clears the
        // loading state.
        if (meAvatarView != null && meAvatarView.isLoading() == false) {
            if (meAvatarView.hitTestAvatar(xPos, yPos) || meAvatarView.hitTestCaption(xPos, yPos)) {
                meAvatarView.setLoading(true);
                meAvatarView.playBounceAnimation();
                postToHandlerDelayed(this::onAvatarWardrobe, 1000);
                return true;
            }
        }

        // Clicking on AvatarLayer, return primarily
        if (avatarVideoManager != null) {
            // The avatar is checked before the caption, and the boolean passed on records which
            // was hit for analytics.
            AvatarVideoView avatarView = avatarVideoManager.findAvatarAt(xPos, yPos);
            if (avatarView != null) {
                onAvatarMarkerClicked(avatarView, true);
                return true;
            }

            AvatarVideoView captionView = avatarVideoManager.findCaptionAt(xPos, yPos);
            if (captionView != null) {
                onAvatarMarkerClicked(captionView, false);
                return true;
            }
        }

        // Clicking on geoinfo marker
        position = googleMap.getProjection().fromScreenLocation(new Point(xPos, yPos));
        List<PointOfInterest> result = customMarkers.getPoisAt(xPos, yPos);
        Logger.debug(TAG, "onMapViewClick:CustomMarkerBuilder:" + result);
        if (result.isEmpty() == false) {
            selectPoiCluster(position, result);
            return true;
        }

        // Clicking on Major-Cluster
        result = ((PoiClusterRenderer) majorLayer.getRenderer()).getPoisAt(xPos, yPos);
        Logger.debug(TAG, "onMapViewClick:MajorRenderer:" + result);
        // Major cluster taps open the POI list at the tapped map position.
        if (result.isEmpty() == false) {
            openPoiList(position, result);
            return true;
        }

        // Clicking on Minor-Cluster
        result = ((PoiClusterRenderer2) minorLayer.getRenderer()).getPoisAt(xPos, yPos);
        Logger.debug(TAG, "onMapViewClick:MinorRenderer:" + result);
        if (result.isEmpty() == false) {
            // A minor cluster whose first item is an avatar opens that user's posts; otherwise the
            // cluster opens as a geo list ordered by distance from the tap.
            if (result.get(0).isAvatar) {
                openAvatarGeo(result.get(0).toAvatarGeo());
            } else {
                openGeoList(position, result);
            }
            return true;
        }

        // Clicking on any area
        clearGeoInfo();
        customMarkers.loadingMarkers.show(xPos, yPos, false);
        Logger.debug(TAG, "onMapViewClick:empty");
        return false;
    }

    @Override
    public void onCameraIdle() {
        // idle is set first so the delayed updateMapState sees a resting camera.
        this.idle = true;
        Logger.debug(TAG, "onCameraIdle: provider: " + mapProvider + ", auto_query: " + this.autoQuery + " }");

        refreshUserOnScreen();
        // The distance check is skipped while a location request is settling, so the focusing
        // animation itself cannot end navigation mode. The distance comes from SphericalUtil, in
        // meters.
        if (isNavigationMode() && !locationPending) {
            double distance = SphericalUtil.computeDistanceBetween(LocationService.getInstance(getContext()).getCurrentLatLng(), getMap().getCameraPosition().target);
            Logger.logDebug("[onCameraIdle] distance -> " + distance);
            // Beyond 20, the map is treated as panned away from the user: navigation mode ends and
            // the location button fades back in. Otherwise the navigation box is rebuilt only when
            // getCenter() has left the current one.
            if (distance > 20) {
                exitNavigationMode();
                showMyLocationButton(true);
            } else {
                LatLngBounds bounds = getVisibleBounds();
                if (navigationBounds != null && navigationBounds.contains(bounds.getCenter())) {
                    return;
                }
                // This derives a box around bounds.getCenter(), reaching a third of the way toward the northeast
                // and southwest corners. Example: with getCenter() = (10, 20), northeast = (13, 26) and southwest = (7, 14),
                // navNE = (11, 22) and navSW = (9, 18). While getCenter() stays inside this box, later
                // idles return early and resetPreviewLayer only repositions avatars.
                double navLatDiff = bounds.northeast.latitude - bounds.getCenter().latitude;
                double navLngDiff = bounds.northeast.longitude - bounds.getCenter().longitude;
                double mapLatDiff = bounds.southwest.latitude - bounds.getCenter().latitude;
                double mapLngDiff = bounds.southwest.longitude - bounds.getCenter().longitude;
                LatLng navNE = new LatLng(bounds.getCenter().latitude + navLatDiff / 3.0, bounds.getCenter().longitude + navLngDiff / 3.0);
                LatLng navSW = new LatLng(bounds.getCenter().latitude + mapLatDiff / 3.0, bounds.getCenter().longitude + mapLngDiff / 3.0);
                navigationBounds = new LatLngBounds(navSW, navNE);
            }
        } else {
            // Outside navigation mode, every idle tries to fade the button in; the guards in
            // showMyLocationButton decide.
            showMyLocationButton(true);
        }

        Logger.logDebug("[onCameraIdle] isNavigationMode -> " + isNavigationMode());

        // updateMapState runs 600 ms later on low-end devices and 200 ms later on others; if the
        // camera moves again first, its idle check drops that run.
        postToHandlerDelayed(this::updateMapState, DeviceUtils.isLowEndDevice() ? 600 : 200);
    }

    /**
     * Works on the settled camera: feeds visible bounds to the three caches, derives zoom, level
     * and tile, notifies listeners of each change, queries tiles or refreshes previews, broadcasts
     * "camera_idle", then clears the change flags and locationPending. One-shot actions from
     * runOnNextCameraIdle wait for that broadcast, so they run after this update rather than at
     * the map's raw idle.
     */
    private void updateMapState() {
        if (!this.idle) {
            return;
        }

        // All three caches get the map container's visible rect converted to map bounds.
        majorCache.setVisibleBounds(MapViewUtils.toLatLngBounds(googleMap.getProjection(), getVisibleRect()));
        avatarCache.setVisibleBounds(MapViewUtils.toLatLngBounds(googleMap.getProjection(), getVisibleRect()));
        minorCache.setVisibleBounds(MapViewUtils.toLatLngBounds(googleMap.getProjection(), getVisibleRect()));

        CameraPosition position = googleMap.getCameraPosition();
        int level = PoiTileUtils.zoomToLevel(position.zoom);
        Point point = PoiTileUtils.toGridPoint(level, position.target.latitude, position.target.longitude);
        // The level check sits inside the zoom check, so a level change is only seen along with a
        // rounded-zoom change.
        float zoom = MapViewUtils.roundTo(position.zoom, 1);
        if (currentZoom != zoom) {
            Logger.debug(TAG, "-- zoom changed: " + currentZoom + " -> " + zoom);
            zoomChanged = true;
            Stream.of(cameraListeners).forEach(listener -> listener.onZoomChanged(position, zoom));
            currentZoom = zoom;
            if (mapTile.level != level) {
                Logger.debug(TAG, "-- level changed: " + mapTile.level + " -> " + level);
                levelChanged = true;
                Stream.of(cameraListeners).forEach(listener -> listener.onLevelChanged(level));
                mapTile.level = level;
            }
        }

        if (!point.equals(mapTile.point)) {
            Logger.debug(TAG, "-- position changed: " + mapTile.point + " -> " + point);
            positionChanged = true;
            // Listeners get the previous tile (mapTile.point) and the new one, because
            // mapTile.point is updated only after they are notified.
            Stream.of(cameraListeners).forEach(listener -> listener.onPositionChanged(position, mapTile.point, point));
            mapTile.point = point;
        }

        // Querying needs a provider and autoQuery, plus a tile, level or zoom change or a visible
        // user. While the user is visible, an idle inside the same tile at the same zoom still
        // queries, with clear false since the level is unchanged.
        if (mapProvider != null && (positionChanged || levelChanged || zoomChanged || isUserVisible()) && autoQuery) {
            Logger.debug(TAG, " ... query partitions based on " + mapTile + " }");
            queryMapTiles(mapTile, levelChanged);
        } else {
            refreshPreview();
        }

        // The flags are sent before being cleared below, so receivers see what this update
        // changed.
        sendLocalBroadcast(new Intent("camera_idle")
                .putExtra("position_changed", positionChanged)
                .putExtra("level_changed", levelChanged));

        // clear the changed flags after the query is issued
        positionChanged = false;
        zoomChanged = false;
        levelChanged = false;
        // locationPending covers exactly one processed idle after the location request.
        locationPending = false;

        if (AppPrefs.getInstance(getContext()).isDumpMapViewport()) {
            try {
                PoiStats.show(this, getVisibleBounds().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both renderers get onZoomChanged on every update, whether or not the zoom moved.
        if (avatarLayer != null && avatarLayer.getRenderer() != null) {
            ((AvatarClusterRenderer) avatarLayer.getRenderer()).onZoomChanged();
        }
        if (majorLayer != null && majorLayer.getRenderer() != null) {
            ((PoiClusterRenderer) majorLayer.getRenderer()).onZoomChanged();
        }
    }

    // called when the camera starts moving
    @Override
    public void onCameraMove() {
        // Called repeatedly while the camera moves: marks the page busy, clears selection and
        // marker animations, and resets previews and the user's indicator.
        idle = false;
        clearSelection();
        refreshUserOnScreen();
        resetPreview();
        resetMyLocationIndicator();
    }

    /**
     * Runs on the UI thread; previews are reset in any case and reloaded only when the camera is
     * idle, so a moving map shows none.
     */
    public void refreshPreview() {
        runOnUiThread(() -> {
            resetPreview();
            if (isIdle()) {
                reloadPreview();
            }
        });
    }

    public void resetPreview() {
        resetPreviewLayer(false);
    }

    /**
     * Outside navigation mode, or with forceReset, avatars are always resumed. Bubbles are
     * released on every call, and reloadPreview brings them back.
     */
    public void resetPreviewLayer(boolean forceReset) {
        if (avatarVideoManager != null) {
            if (isNavigationMode() && !forceReset) {
                // In navigation mode, avatars are only repositioned while getCenter() stays inside the
                // navigation box. Leaving it, or forceReset, rebuilds them.
                LatLngBounds bounds = getVisibleBounds();
                if (navigationBounds != null && navigationBounds.contains(bounds.getCenter())) {
                    avatarVideoManager.pauseAvatars();
                    Logger.logDebug("[resetPreview] isNavigationMode mAvatarVideoViewManager.updatePositions()");
                } else {
                    avatarVideoManager.resumeAvatars();
                    Logger.logDebug("[resetPreview] isNavigationMode mAvatarVideoViewManager.reset()");
                }
            } else {
                avatarVideoManager.resumeAvatars();
                Logger.logDebug("[resetPreview] mAvatarVideoViewManager.reset()");
            }
        }
        if (bubbleVideoManager != null) {
            bubbleVideoManager.releaseBubbles();
        }
    }

    /**
     * Rebuilds avatars or reloads bubbles for the current view; refreshPreview calls it only when
     * idle.
     */
    public void reloadPreview() {
        if (avatarVideoManager != null) {
            avatarVideoManager.refreshAvatars();
        }
        if (bubbleVideoManager != null) {
            bubbleVideoManager.loadBubbles();
        }
    }

    public void resumePreview() {
        if (avatarVideoManager != null) {
            avatarVideoManager.onResume();
        }
        if (bubbleVideoManager != null) {
            bubbleVideoManager.resume();
        }
    }

    /**
     * Paired with resumePreview for pause, invisibility and resume.
     */
    public void suspendPreview() {
        if (avatarVideoManager != null) {
            avatarVideoManager.onPause();
        }
        if (bubbleVideoManager != null) {
            bubbleVideoManager.pause();
        }
    }

    @SuppressLint("MissingPermission")
    public void resetMyLocationIndicator() {
        if (meAvatarView != null) {
            // When meAvatarView draws the user, the map's own flag is turned off through setMyLocationEnabled(false).
            // Failures are printed and ignored.
            meAvatarView.updatePosition();
            try {
                if (googleMap != null && googleMap.isMyLocationEnabled()) {
                    Logger.verbose(TAG, " - setMyLocationEnabled=false");
                    googleMap.setMyLocationEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Taps reach onTap only when this returns a TapMapFragment; onMapReady sets the listener only
     * for that type.
     */
    public SupportMapFragment createMapFragment() {
        return new TapMapFragment();
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Throws IllegalStateException before onMapReady; callers must run after the map is ready.
     */
    public LatLngBounds getVisibleBounds() {
        if (googleMap == null) {
            throw new IllegalStateException("Map is not ready.");
        }
        return googleMap.getProjection().getVisibleRegion().latLngBounds;
    }

    public boolean isMapReady() {
        return googleMap != null;
    }

    /**
     * Marker animations stop at once, but selectedPoi clears 300 ms later, so openPoi and openGeo
     * ignore new requests for that time. It also serves as the onLoaded callback after a place's
     * feeds load.
     */
    protected void clearSelection() {
        clearMapLayers();
        postToHandlerDelayed(() -> selectedPoi = null, 300);
    }

    /**
     * The null check makes the setup run once even if the callback arrives again;
     * askLocationService runs every time and is itself limited to one start.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Logger.debug(TAG, "onMapReady: " + map + ", " + googleMap);
        if (googleMap == null) {
            googleMap = map;
            map.setMaxZoomPreference(20.0F);
            // The style resource comes from getMapStyle; gestures and built-in controls are
            // disabled, and max zoom is limited to 20.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), getMapStyle()));
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setBuildingsEnabled(false);
            map.setIndoorEnabled(false);
            map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
            map.setOnCameraMoveListener((GoogleMap.OnCameraMoveListener) this);
            map.setOnMapLoadedCallback((GoogleMap.OnMapLoadedCallback) this);
            if (mapFragment instanceof TapMapFragment) {
                ((TapMapFragment) mapFragment).setTapListener((TapMapFragment.OnMapTapListener) this);
            }

            // Order matters: the major renderer is created first, customMarkers is built around
            // it, and only then can the minor renderer receive customMarkers. Each layer gets its
            // cache as algorithm before its renderer.
            majorLayer = new PoiClusterManager(getContext(), map);
            PoiClusterRenderer majorRenderer = createMajorRenderer(map, majorLayer);
            setupMajorRenderer(majorRenderer);
            customMarkers = new MarkerLayer(this, map, majorRenderer);
            majorLayer.setAlgorithm(majorCache);
            majorLayer.setRenderer(majorRenderer);

            avatarLayer = new PoiClusterManager(getContext(), map);
            AvatarClusterRenderer avatarRenderer = createAvatarRenderer(map, avatarLayer);
            setupAvatarRenderer(avatarRenderer);
            avatarLayer.setAlgorithm(avatarCache);
            avatarLayer.setRenderer(avatarRenderer);

            minorLayer = new PoiClusterManager(getContext(), map);
            PoiClusterRenderer2 minorRenderer = createMinorRenderer(map, minorLayer, customMarkers);
            minorLayer.setAlgorithm(minorCache);
            minorLayer.setRenderer(minorRenderer);

            // The provider is bound after all three layers exist, since it fills them.
            mapProvider = createMapProvider();
            mapProvider.bindLayers(googleMap, majorLayer, avatarLayer, minorLayer);
            mapProvider.addListener(createLoadListener());

            // onMapAvailable waits for the first "camera_idle" broadcast, which comes after the
            // first updateMapState.
            runOnNextCameraIdle((Action) () -> onMapAvailable(map));
            registerReceiver(cameraReceiver, "ev_sensor_changed", "ev_location_changed", "com.talrato.moment.FeedUpdated",
                    "com.talrato.moment.MyMapAvatarUpdated");
        }
        askLocationService(map);
    }

    @Override
    public void onMapLoaded() {
        Logger.verbose(TAG, "onMapLoaded");
    }

    public void onMapAvailable(GoogleMap map) {
        Logger.verbose(TAG, "onMapAvailable");
    }

    public HapticActionBar getActionBar() {
        return mActionBar;
    }

    /**
     * Lets nested pages close at the current camera target and zoom.
     */
    public void closeNestedPages() {
        CameraPosition position = getMap().getCameraPosition();
        sendLocalBroadcast(new Intent("close_nested_pages").putExtra("position", position.target).putExtra("zoom", position.zoom));
    }

    public void queryDefaultTiles() {
        // Queries the current tile with clear=true, which also resets previews first.
        queryMapTiles(mapTile, true);
    }

    /**
     * With clear set, previews are reset on the UI thread before the load. Before onMapReady, the
     * provider is null and no load happens.
     */
    public void queryMapTiles(PointLevel tile, boolean clear) {
        if (clear) {
            runOnUiThread(this::resetPreview);
        }
        Logger.debug(TAG, "queryMapTiles { tile: " + tile + ", clear: " + clear + " }");
        if (mapProvider != null) {
            mapProvider.load(tile, clear);
        }
    }

    /**
     * Loader callbacks may arrive off the UI thread, so view work is moved onto it. The start of a
     * load resets previews and schedules the spinner, the end removes it, and a merge shows POI
     * statistics when the viewport dump preference is on.
     */
    private MapDataLoader.Listener createLoadListener() {
        return new MapDataLoader.Listener() {
            @Override
            public void onStart() {
                BaseMapPage.this.runOnUiThread(() -> {
                    resetPreview();
                    showLoader();
                });
            }

            @Override
            public void onEnd() {
                BaseMapPage.this.runOnUiThread(() -> hideLoader());
            }

            @Override
            public void onMerge(List<PointOfInterest> majorPois, List<PointOfInterest> minorPois,
                    List<PointOfInterest> avatarPois) {
                if (AppPrefs.getInstance(getContext()).isDumpMapViewport()) {
                    String stats = PoiStats.format(BaseMapPage.this, minorPois, majorPois, avatarPois);
                    BaseMapPage.this.runOnUiThread(() -> PoiStats.show(BaseMapPage.this, stats));
                }
            }
        };
    }

    /**
     * The spinner appears only if a load lasts longer than 2000 ms. For example, a load ending at
     * 1500 ms reaches hideLoader, which removes the pending runnable, so no spinner shows. A new
     * start replaces any pending runnable, and nothing is scheduled while a spinner is attached.
     */
    private void showLoader() {
        if (loaderView != null) {
            return;
        }
        if (loaderRunnable != null) {
            removeFromHandler(loaderRunnable);
        }
        loaderRunnable = this::addLoaderView;
        postToHandlerDelayed(loaderRunnable, 2000);
    }

    /**
     * Any earlier spinner view is detached first. Nothing is added unless the fragment is resumed;
     * the new spinner is 64 dp, centered in the page's root view.
     */
    private void addLoaderView() {
        if (loaderView != null) {
            ViewGroup parent = (ViewGroup) loaderView.getParent();
            if (parent != null) {
                parent.removeView(loaderView);
            }
        }
        if (!isFragmentResumed()) {
            return;
        }
        loaderView = new FrameSequenceImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dpToPixels(64),
                ViewUtils.dpToPixels(64));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loaderView.setLayoutParams(params);
        loaderView.setLoopBehavior(2);
        loaderView.setAnimationResource(R.raw.map_loader_pin);
        ((ViewGroup) getView()).addView(loaderView);
    }

    /**
     * Cancels a pending spinner, then stops, hides and detaches an attached one; loaderView
     * returns to null only when it had a parent.
     */
    private void hideLoader() {
        if (loaderRunnable != null) {
            removeFromHandler(loaderRunnable);
            loaderRunnable = null;
        }
        if (loaderView != null) {
            loaderView.stop();
            loaderView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) loaderView.getParent();
            if (parent != null) {
                parent.removeView(loaderView);
                loaderView = null;
            }
        }
    }

    /**
     * Factory hooks let subclasses replace the major, avatar and minor renderers and the avatar
     * preview layer.
     */
    public PoiClusterRenderer createMajorRenderer(GoogleMap map, PoiClusterManager layer) {
        return new PoiClusterRenderer(getActivity(), map, layer);
    }

    public AvatarClusterRenderer createAvatarRenderer(GoogleMap map, PoiClusterManager layer) {
        return new AvatarClusterRenderer(getActivity(), map, layer);
    }

    public PoiClusterRenderer2 createMinorRenderer(GoogleMap map, PoiClusterManager layer, MarkerLayer markers) {
        return new PoiClusterRenderer2(getActivity(), map, layer, markers);
    }

    public AvatarLayer createAvatarLayer(RelativeLayout layout) {
        return new AvatarLayer(this, layout);
    }

    /**
     * Tapping an avatar cluster marker refreshes previews only when the AvatarLayer variant is
     * active.
     */
    private void setupAvatarRenderer(AvatarClusterRenderer renderer) {
        renderer.setListener(new PoiMarkerRenderer.RendererListener() {
            @Override
            public void onMarkerClicked(Marker marker) {
                if (avatarVideoManager != null) {
                    refreshPreview();
                }
            }

            @Override
            public void onCleared() {}
        });
    }

    /**
     * Tapping a major cluster marker refreshes previews only when bubble previews are active.
     */
    private void setupMajorRenderer(PoiClusterRenderer renderer) {
        renderer.setListener(new PoiMarkerRenderer.RendererListener() {
            @Override
            public void onMarkerClicked(Marker marker) {
                if (bubbleVideoManager != null) {
                    refreshPreview();
                }
            }

            @Override
            public void onCleared() {}
        });
    }

    public MarkerLayer getCustomMarkers() {
        return customMarkers;
    }

    public PoiClusterManager getMajorLayer() {
        return majorLayer;
    }

    public PoiClusterManager getAvatarLayer() {
        return avatarLayer;
    }

    public PoiClusterManager getMinorLayer() {
        return minorLayer;
    }

    public void showGeoInfo(GeoInfo info) {
        openGeoInfo(info, true);
    }

    /**
     * The location button is raised to clear the panel. Panel state 1 slides the action bar in and
     * state 2 slides it out; exit action 0 clears geoinfo and the focus marker.
     */
    public void openGeoInfo(GeoInfo info, boolean animated) {
        raiseMyLocationButton();
        GeoinfoView.show(this, info, null, false, animated, new GeoinfoView.StateListener() {
            @Override
            public void onStateEntered(GeoinfoView view, int state) {
                if (mActionBar != null) {
                    switch (state) {
                        case 1:
                            AnimHelper.slideInFromTop(mActionBar, animation -> mActionBar.setVisibility(View.VISIBLE), null);
                            break;
                        case 2:
                            AnimHelper.slideOutToTop(mActionBar, null, animation -> mActionBar.setVisibility(View.GONE));
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStateExited(GeoinfoView view, int action) {
                switch (action) {
                    case 0:
                        clearGeoInfo();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Also removes the focus marker, then shows the button at once and drops it back to its
     * lowered margin.
     */
    public void clearGeoInfo() {
        if (customMarkers != null) {
            customMarkers.focusMarker.clear();
        }
        GeoinfoView.dismiss(this);
        showMyLocationButton(false);
        lowerMyLocationButton();
    }

    /**
     * Without animation, the mask shows at once and any running fade is cancelled. With animation,
     * a fade-in starts only from GONE with no fade already tagged "animating"; the tag clears at
     * the end.
     */
    public void showMapMask(boolean animated) {
        Logger.debug(TAG, "showMapMask { animated: " + animated + ", visibility: "
                + (mMapMaskView != null ? (Object) Integer.valueOf(mMapMaskView.getVisibility()) : "<null>")
                + ", tag: " + (mMapMaskView != null ? mMapMaskView.getTag() : "<null>") + " }");
        if (mMapMaskView != null) {
            if (!animated) {
                mMapMaskView.setTag(null);
                mMapMaskView.clearAnimation();
                mMapMaskView.setVisibility(View.VISIBLE);
            } else if (mMapMaskView.getVisibility() == View.GONE && mMapMaskView.getTag() == null) {
                mMapMaskView.setTag("animating");
                AnimHelper.fadeIn(mMapMaskView, animation -> mMapMaskView.setVisibility(View.VISIBLE),
                        animation -> mMapMaskView.setTag(null));
            }
        }
    }

    /**
     * A visible, untagged mask fades out and becomes GONE at the end; in any other state, a
     * running fade is cancelled and the mask is hidden at once.
     */
    public void hideMapMask() {
        Logger.debug(TAG, "hideMapMask { visibility: "
                + (mMapMaskView != null ? (Object) Integer.valueOf(mMapMaskView.getVisibility()) : "<null>")
                + ", tag: " + (mMapMaskView != null ? mMapMaskView.getTag() : "<null>") + " }");
        if (mMapMaskView == null) {
            return;
        }
        if (mMapMaskView.getTag() == null && mMapMaskView.getVisibility() == View.VISIBLE) {
            mMapMaskView.setTag("animating");
            AnimHelper.fadeOut(mMapMaskView, null, animation -> {
                mMapMaskView.setTag(null);
                mMapMaskView.setVisibility(View.GONE);
            });
        } else {
            mMapMaskView.setTag(null);
            mMapMaskView.clearAnimation();
            mMapMaskView.setVisibility(View.GONE);
        }
    }

    public ViewGroup getMapContainer() {
        return mMapContainer;
    }

    /**
     * Default loader: each bounds query calls Geo.requestBoundsInfo and passes a MapResult built
     * from the JSON reply to the callback.
     */
    public MapDataLoader createMapProvider() {
        return new MapDataLoader(this) {
            @Override
            public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
                Geo.requestBoundsInfo(getContext(), bounds).then(new ResponseHandler<JSONObject>() {
                    @Override
                    public void onResult(JSONObject object) {
                        callback.accept(new MapResult.MapResultBuilder().addFromJson(object).build());
                    }
                });
            }
        };
    }

    public void setAutoQuery(boolean autoQuery) {
        Logger.debug(TAG, "setAutoQuery: " + autoQuery);
        this.autoQuery = autoQuery;
    }

    /**
     * Uses the map container's local visible rect, so updateMapState clusters only what the
     * container actually shows.
     */
    public Rect getVisibleRect() {
        Rect rect = new Rect();
        fillVisibleRect(rect);
        return rect;
    }

    public void fillVisibleRect(Rect rect) {
        mMapContainer.getLocalVisibleRect(rect);
    }

    /**
     * Hides loading markers and stops icon animations in all three renderers; before onMapReady,
     * it does nothing.
     */
    public void clearMapLayers() {
        if (googleMap != null) {
            customMarkers.loadingMarkers.hide();
            ((PoiMarkerRenderer) majorLayer.getRenderer()).iconFactory.stop();
            ((PoiMarkerRenderer) avatarLayer.getRenderer()).iconFactory.stop();
            ((PoiMarkerRenderer) minorLayer.getRenderer()).iconFactory.stop();
        }
    }

    // runs the action once, on the next "camera_idle" broadcast
    protected void runOnNextCameraIdle(Action action) {
        // The receiver unregisters itself on the first broadcast, so the action runs at most once,
        // and is skipped if the fragment is no longer added. The broadcast comes from
        // updateMapState, so an idle dropped by further movement keeps the action waiting.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseMapPage.this.unregisterReceiver(this);
                if (BaseMapPage.this.isAdded()) {
                    action.call();
                }
            }
        }, new String[]{"camera_idle"});
    }

    /**
     * The move is applied at once; onIdle, when given, runs after the following updateMapState
     * broadcast.
     */
    public void moveCameraThen(CameraUpdate update, Action onIdle) {
        googleMap.moveCamera(update);
        if (onIdle != null) {
            runOnNextCameraIdle(onIdle);
        }
    }

    /**
     * Convenience wrappers over moveCameraThen and animateCameraThen; the variants without an
     * action do not wait for idle.
     */
    public void moveTo(LatLng position) {
        moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    public void moveToWithZoom(LatLng position, float zoom) {
        moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }

    public void moveToWithZoomThen(LatLng position, float zoom, Action onIdle) {
        moveCameraThen(CameraUpdateFactory.newLatLngZoom(position, zoom), onIdle);
    }

    public void moveCamera(CameraUpdate update) {
        moveCameraThen(update, null);
    }

    public void animateCameraThen(CameraUpdate update, Action onIdle) {
        // Same as moveCameraThen, but animated; the action runs at the first "camera_idle" after
        // registration.
        googleMap.animateCamera(update);
        if (onIdle != null) {
            runOnNextCameraIdle(onIdle);
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCameraThen(update, null);
    }

    public void animateToWithZoomThen(LatLng position, float zoom, Action onIdle) {
        animateCameraThen(CameraUpdateFactory.newLatLngZoom(position, zoom), onIdle);
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Listeners are kept for the life of the page and called from updateMapState.
     */
    public void addCameraChangeListener(OnCameraChangeListener listener) {
        cameraListeners.add(listener);
    }

    protected void selectPoiCluster(LatLng position, List<PointOfInterest> cluster) {
        // The cluster is sorted and its first item is opened; the custom marker for it is
        // highlighted through the major renderer.
        List<PointOfInterest> sorted = PointOfInterest.sort(cluster);
        openPoi(sorted.get(0), sorted, this::highlightCustomMarker, this::clearSelection, this::showNoVideosMessage);
    }

    private void highlightCustomMarker(PointOfInterest poi) {
        clearMapLayers();
        // Hands the custom marker to the major renderer's view provider for this POI after other
        // marker animations stop.
        Marker marker = customMarkers.findMarker(poi);
        ((PoiClusterRenderer.PoiViewProvider) ((PoiClusterRenderer) majorLayer.getRenderer()).iconFactory).setMarkerForItem(poi, marker);
    }

    private void showNoVideosMessage() {
        showWidget(AppDialog.create(getContext()).setMessage(R.string.no_videos_for_location).enableDefaultButtons());
    }

    /**
     * Clears the loading state set by onTap once the wardrobe page opens.
     */
    protected void onAvatarWardrobe() {
        AvatarWardrobePage.open(this);
        meAvatarView.clearAnimation();
        meAvatarView.setLoading(false);
    }

    protected void onAvatarMarkerClicked(AvatarVideoView avatarView, boolean clickedAvatar) {
        // Loading views are ignored, which blocks double taps. Up to 30 of the user's posts in the
        // visible bounds are fetched, filtered by getFeedSource. On failure the view is released
        // and an empty list is handled, which opens nothing.
        if (avatarView != null && !avatarView.isLoading()) {
            exitNavigationMode();
            avatarView.setLoading(true);
            AvatarGeo avatarGeo = avatarView.getAvatarGeo();
            Feed currentFeed = new Feed();
            currentFeed.id = avatarGeo.post.id;
            Logger.logDebug("[onAvatarMarkerClick] user -> " + avatarGeo.user.id);
            avatarView.setLoading(true);
            Geo.fetchFilteredFeedsInBounds(getVisibleBounds(), avatarGeo.user.id, avatarGeo.post.id, getFeedSource(), Page.of(30))
                    .then(new ResponseHandler<List<Feed>>() {
                        @Override
                        public void onResult(List<Feed> list) {
                            BaseMapPage.this.runOnUiThread(() -> showFeeds(list));
                        }

                        @Override
                        public void failWith(ResponseException e) {
                            super.failWith(e);
                            BaseMapPage.this.runOnUiThread(() -> {
                                avatarView.setLoading(false);
                                showFeeds(Lists.newArrayList());
                            });
                        }

                        private void showFeeds(List<Feed> list) {
                            avatarView.setLoading(false);
                            // uploading posts come first
                            Stream.fromList(Publisher.getInstance(BaseMapPage.this.getContext()).getAllTasks())
                                    .filter((Predicate<PublishTask>) task -> task.uploading)
                                    .forEach(task -> list.add(0, task.feed));
                            Logger.logDebug("[onAvatarMarkerClick] current feed -> " + currentFeed.id);
                            Stream.fromList(list).forEach(feed -> Logger.logDebug("[onAvatarMarkerClick] " + feed.id));
                            // Nothing opens when there are neither fetched nor uploading posts.
                            if (list.isEmpty()) {
                                return;
                            }
                            // The avatar's on-screen rect is where the presenter's opening
                            // transition starts.
                            Rect rect = new Rect();
                            avatarView.getGlobalVisibleRect(rect);
                            PostCubePresenter presenter = PostCubeLauncher.openWithUserPosts(BaseMapPage.this, avatarGeo.user, list, currentFeed);
                            Logger.logDebug("presenter is null ? " + (presenter == null));
                            presenter.getArguments().putString("view_source", "poi_user");
                            presenter.getArguments().putParcelable("view_rect", rect);
                            FeedUtils.openPresenter(BaseMapPage.this.getTopFragment(), presenter, null, null, null);
                            // Loading is cleared again after 500 ms, after the presenter has been
                            // opened.
                            BaseMapPage.this.postToHandlerDelayed(() -> avatarView.setLoading(false), 500L);
                        }
                    });
            // The event is logged when the request is sent, before any result.
            AnalyticsHelper.logEvent("HomeMapAvatar", clickedAvatar ? "ClickAvatar" : "ClickCaption");
        }
    }

    protected void openAvatarGeo(AvatarGeo geo) {
        // The tapped minor marker is highlighted while up to 30 of that user's posts are fetched;
        // a failure only reaches the base handler and opens nothing.
        exitNavigationMode();
        clearMapLayers();
        ((PoiClusterRenderer2) minorLayer.getRenderer()).iconFactory.start(geo.toPointOfInterest());
        User user = geo.user;
        Feed currentFeed = new Feed();
        currentFeed.id = geo.post.id;
        Geo.fetchFilteredFeedsInBounds(getVisibleBounds(), geo.user.id, geo.post.id, getFeedSource(), Page.of(30))
                .then(new ResponseHandler<List<Feed>>() {
                    @Override
                    public void onResult(List<Feed> list) {
                        BaseMapPage.this.runOnUiThread(() -> showFeeds(currentFeed, list, geo, user));
                    }

                    private void showFeeds(Feed feed, List<Feed> list, AvatarGeo avatarGeo, User owner) {
                        Logger.logDebug("[onAvatarMinorMarkerClick] current feed -> " + feed.id);
                        Stream.fromList(list).forEach(item -> Logger.logDebug("[onAvatarMinorMarkerClick] " + item.id));
                        Point point = BaseMapPage.this.getMap().getProjection().toScreenLocation(avatarGeo.place.position);
                        Rect rect = new Rect();
                        // A 2 dp square around the avatar's screen position becomes the
                        // presenter's transition origin.
                        rect.left = point.x - ViewUtils.dpToPixels(1);
                        rect.top = point.y - ViewUtils.dpToPixels(1);
                        rect.right = point.x + ViewUtils.dpToPixels(1);
                        rect.bottom = point.y + ViewUtils.dpToPixels(1);
                        PostCubePresenter presenter = PostCubeLauncher.openWithUserPosts(BaseMapPage.this, owner, list, feed);
                        Logger.logDebug("presenter is null ? " + (presenter == null));
                        presenter.getArguments().putString("view_source", "poi_user");
                        presenter.getArguments().putParcelable("view_rect", rect);
                        FeedUtils.openPresenter(BaseMapPage.this.getTopFragment(), presenter, null, null, null);
                    }

                    @Override
                    public void failWith(ResponseException e) {
                        super.failWith(e);
                    }
                });
    }

    protected void openPoiList(LatLng position, List<PointOfInterest> cluster) {
        // The first item's post ID chooses the path. A non-empty server ID opens the POIs that
        // have server posts, starting with the first of them. A local or empty ID opens the
        // cluster as a geo list centered on the first item's position instead of the tap.
        exitNavigationMode();
        if (!FeedUtils.isLocalId(cluster.get(0).post.id) && !TextUtils.isEmpty(cluster.get(0).post.id)) {
            List<PointOfInterest> withPosts = Lists.newArrayList();
            Stream.of(cluster).forEach(poi -> addIfHasPost(withPosts, poi));
            openPoi(withPosts.get(0), withPosts, this::highlightMajor, this::clearSelection, this::showFeedNotFound);
        } else {
            openGeoList(cluster.get(0).place.position, cluster);
        }
    }

    /**
     * Keeps a POI only if it has a post whose ID is not local.
     */
    private static void addIfHasPost(List<PointOfInterest> list, PointOfInterest poi) {
        if (poi.hasPost() && !FeedUtils.isLocalId(poi.post.id)) {
            list.add(poi);
        }
    }

    /**
     * Starts the major renderer's icon animation for the opened POI after other animations stop.
     */
    private void highlightMajor(PointOfInterest poi) {
        clearMapLayers();
        ((PoiClusterRenderer) majorLayer.getRenderer()).iconFactory.start(poi);
    }

    private void showFeedNotFound() {
        showWidget(AppDialog.create(getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
    }

    protected void openGeoList(LatLng position, List<PointOfInterest> cluster) {
        // The nearest POI moves to the front. For example, POIs at 50 m, 10 m and 30 m from the
        // tap become ordered 10 m first, then the rest in sorted order. With an empty cluster,
        // nearest stays null and is passed on as is.
        exitNavigationMode();
        List<PointOfInterest> sorted = PointOfInterest.sort(cluster);
        double minDistance = Double.MAX_VALUE;
        PointOfInterest nearest = null;
        for (PointOfInterest poi : sorted) {
            double distance = SphericalUtil.computeDistanceBetween(position, poi.getPosition());
            if (distance < minDistance) {
                nearest = poi;
                minDistance = distance;
            }
        }
        // the nearest POI goes first
        if (nearest != null) {
            sorted.remove(nearest);
            sorted.add(0, nearest);
        }
        openGeo(nearest, sorted, this::highlightMinor, this::clearSelection, this::showGeoFeedNotFound);
    }

    private void highlightMinor(PointOfInterest poi) {
        clearMapLayers();
        ((PoiClusterRenderer2) minorLayer.getRenderer()).iconFactory.start(poi);
    }

    private void showGeoFeedNotFound() {
        showWidget(AppDialog.create(getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
    }

    /**
     * Ignored while another POI is selected; clearSelection releases the lock 300 ms after loading
     * ends.
     */
    public void openPoi(PointOfInterest poi, List<PointOfInterest> list, ValueConsumer<PointOfInterest> onSelect,
            Action onLoaded, Action onEmpty) {
        if (selectedPoi != null) {
            return;
        }
        selectedPoi = poi;
        loadPointOfInterest(poi, list, null, onSelect, onLoaded, onEmpty);
    }

    /**
     * Like openPoi, but a GeoInfo reply with no pending posts focuses the marker and opens the
     * geoinfo panel.
     */
    public void openGeo(PointOfInterest poi, List<PointOfInterest> list, ValueConsumer<PointOfInterest> onSelect,
            Action onLoaded, Action onEmpty) {
        if (selectedPoi != null) {
            return;
        }
        selectedPoi = poi;
        loadPointOfInterest(poi, list, info -> onGeoInfoLoaded(poi, info), onSelect, onLoaded, onEmpty);
    }

    private void onGeoInfoLoaded(PointOfInterest poi, GeoInfo info) {
        customMarkers.focusMarker.showFocus(poi.getPosition());
        showGeoInfo(info);
    }

    /**
     * onSelect runs at once; then 30 items are requested. On the UI thread, onLoaded runs first.
     * Pending uploads at the place come first, followed by fetched posts when the reply is a list.
     * A GeoInfo reply with pending uploads opens those uploads alone; with none, onGeoInfo runs,
     * or onEmpty when there is no onGeoInfo. On failure, onLoaded then onEmpty run.
     */
    public void loadPointOfInterest(PointOfInterest poi, List<PointOfInterest> list, ValueConsumer<GeoInfo> onGeoInfo,
            ValueConsumer<PointOfInterest> onSelect, Action onLoaded, Action onEmpty) {
        if (onSelect != null) {
            onSelect.accept(poi);
        }
        Page<String> page = Page.of(30);
        requestPlaceFeeds(poi, page).then(new ResponseHandler<Object>() {
            @Override
            public void onResult(Object result) {
                Logger.debug(BaseMapPage.TAG, "onLoadPointOfInterests > " + String.valueOf(poi));
                BaseMapPage.this.runOnUiThread(() -> handleResult(result));
            }

            private void handleResult(Object result) {
                if (onLoaded != null) {
                    onLoaded.call();
                }
                List<Feed> feeds = Lists.newArrayList(BaseMapPage.this.getPendingFeeds(poi.place.id));
                if (!(result instanceof GeoInfo)) {
                    feeds.addAll(FeedUtils.toFeedList((List) result));
                } else if (feeds.isEmpty()) {
                    if (onGeoInfo != null) {
                        onGeoInfo.accept((GeoInfo) result);
                    } else if (onEmpty != null) {
                        onEmpty.call();
                    }
                    return;
                }
                // The cube opens with the full POI list, so users can page to neighbouring places.
                BaseMapPage.this.showPostCube(list, page, feeds);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                e.printStackTrace();
                BaseMapPage.this.runOnUiThread(() -> {
                    if (onLoaded != null) {
                        onLoaded.call();
                    }
                    if (onEmpty != null) {
                        onEmpty.call();
                    }
                });
            }
        });
    }

    /**
     * Override point for the per-place feed request; the base version pages posts by place ID.
     */
    public ResponseHandler<?> requestPlaceFeeds(PointOfInterest poi, Page<String> page) {
        return Geo.fetchPostsPaged(poi.place.id, page);
    }

    /**
     * The feeds form the first and only preloaded page, paired with its Page cursor.
     */
    protected void showPostCube(List<PointOfInterest> list, Page<String> page, List<Feed> feeds) {
        List<List<Feed>> feedPages = Lists.newArrayList();
        feedPages.add(feeds);
        List<Page<String>> pages = Lists.newArrayList();
        pages.add(page);
        PostCubePresenter<String, String> presenter = createPresenter(list);
        presenter.getArguments().putString("view_source", "poi");
        PostCubeLauncher.openPresenterWithPages(this, presenter, feedPages, pages);
    }

    // feeds still being published at the given place
    public List<Feed> getPendingFeeds(String placeId) {
        // Matches publish tasks whose feed place ID equals placeId, which must not be null, and
        // drops null feeds after mapping.
        return Stream.fromList(Publisher.getInstance(getContext()).getAllTasks())
                .filter((Predicate<PublishTask>) task -> placeId.equals(task.feed.geo.getId()))
                .map((Function<PublishTask, Feed>) task -> task.feed)
                .filter(FeedUtils.NOT_NULL)
                .collect(Collectors.toList());
    }

    public MapDataLoader getMapProvider() {
        return mapProvider;
    }

    /**
     * Starts only when resumed, on top, and not started before; the flag is set before starting so
     * later calls from onMapReady or onFragmentVisible2 do nothing.
     */
    private void askLocationService(GoogleMap map) {
        Logger.debug(TAG, "askLocationService { map: " + (map != null) + ", resumed: " + isFragmentResumed()
                + ", asked: " + locationAsked + " }");
        if (isFragmentResumed() && getTopFragment() == this && !locationAsked) {
            locationAsked = true;
            startLocationService(map);
        }
    }

    /**
     * Without permission, an initial position is requested first and handled like any initial
     * location; the permission check then runs either way.
     */
    private void startLocationService(GoogleMap map) {
        Logger.debug(TAG, "startLocationService");
        if (!LocationService.hasLocationPermission(getContext())) {
            LocationService.getInstance(getContext()).requestLocation(position -> {
                Logger.debug(TAG, "  - startLocationService(getLastLocationAsync): " + position);
                runOnUiThread(() -> onInitialLocation(position));
            });
        }
        LocationService.checkPermissionAndStart(getActivity(), R.string.permission_location_rationale_title_1,
                R.string.permission_location_rationale_content_1, service -> checkPermissionAndStart(map, service));
    }

    /**
     * Ignored once detached. With location services off, the settings dialog is shown and
     * initialization continues with no position. With a service, a location request with a 10000
     * ms timeout runs and the map's own location dot is enabled, with SecurityException printed
     * and ignored.
     */
    private void checkPermissionAndStart(GoogleMap map, LocationService service) {
        if (!isAdded()) {
            return;
        }
        if (LocationService.isLocationServiceEnabled(getContext())) {
            setMyLocationAvailable(service != null);
            if (service != null) {
                LocationService.getInstance(getContext()).requestLocationWithTimeout(position -> {
                    Logger.debug(TAG, "  - startLocationService(checkPermissionAndStart): " + position);
                    LoadingDialog.dismiss();
                    runOnUiThread(() -> onInitialLocation(position));
                }, 10000L);
                try {
                    Logger.verbose(TAG, " - setMyLocationEnabled=true");
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LocationService.showLocationSettingsDialog(getContext());
            onInitialLocation((LatLng) null);
        }
    }

    /**
     * The position is ignored here: it only marks the page navigated, shows the button, and posts
     * onLocationReady.
     */
    public void onInitialLocation(LatLng position) {
        navigated = true;
        resetLocationButton();
        postToHandler(this::onLocationReady);
    }

    public void refreshUserOnScreen() {
        // Runs on the UI thread: the user's location is projected to screen coordinates and tested
        // against the root view's visible rect.
        runOnUiThread(() -> {
            LatLng position = LocationService.getInstance(getContext()).getCurrentLatLng();
            Point point = getMap().getProjection().toScreenLocation(position);
            Rect rect = new Rect();
            getRootView().getGlobalVisibleRect(rect);
            userOnScreen = rect.contains(point.x, point.y);
            myLocationEnabled = getMap().isMyLocationEnabled();
        });
    }

    /**
     * True while the user's location is on screen, or while meAvatarView is shown; updateMapState
     * queries on every idle in that case.
     */
    public boolean isUserVisible() {
        if (userOnScreen) {
            return true;
        }
        return meAvatarView != null && meAvatarView.isShown();
    }

    /**
     * The user's own avatar preview shows on the map, so the loader leaves the user's own posts
     * out of the avatars. Pages with their own preview rule override this.
     */
    public boolean isPreviewVisible() {
        return isUserVisible();
    }

    /**
     * Pages that let the user pick a place for an upload turn this on; the base page has no such
     * mode.
     */
    public boolean isPoiSelectionEnabled() {
        return false;
    }

    /**
     * The screen stays awake only while in navigation mode.
     */
    public void enterNavigationMode() {
        navigationMode = true;
        ViewUtils.setKeepScreenOn(getActivity(), true);
    }

    public void exitNavigationMode() {
        navigationMode = false;
        ViewUtils.setKeepScreenOn(getActivity(), false);
    }

    public boolean isNavigationMode() {
        return navigationMode;
    }

    public boolean isNavigated() {
        return navigated;
    }

    public MeAvatarView getMeAvatarView() {
        return meAvatarView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the box makes the first navigation-mode idle after a restart rebuild it.
        navigationBounds = null;
    }

    public PostCubePresenter<String, String> createPresenter(List<PointOfInterest> list) {
        // Place IDs keep the list order, and the first one is the starting page; an empty list
        // fails at get(0).
        List<String> placeIds = Stream.fromList(list)
                .map((Function<PointOfInterest, String>) poi -> poi.place.id)
                .collect(Collectors.toList());
        return PostCubeLauncher.openWithPlaces(this, placeIds, placeIds.get(0));
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String source, Bundle bundle) {
        Logger.debug(TAG, "onClosePresenter [" + getClass().getName() + "] " + source);
        GeoinfoView view = GeoinfoView.find(this);
        if (view != null && view.isExpanded()) {
            hideMapMask();
            view.onAction(presenter, source, bundle);
            return;
        }
        String currentPlaceId = (String) Parcels.unwrap(bundle.getParcelable("current_item"));
        Logger.debug(TAG, "onClosePresenter(SOURCE_POI) >>> " + currentPlaceId);
        int width = ViewUtils.dpToPixels(50);
        int height = ViewUtils.dpToPixels(50);

        // Target box: 50 dp square, x shifted left by half, y down by half. For example, at
        // density 3 (150 px), a marker at (300, 600) gives dismissTo(this, 225, 675, 150, 150).
        PoiMarkerRenderer majorRenderer = (PoiClusterRenderer) majorLayer.getRenderer();
        for (PointOfInterest poi : majorRenderer.getPois()) {
            Logger.debug(TAG, " - onClosePresenter(major_item) " + poi);
            if (currentPlaceId.equals(poi.place.id)) {
                Logger.info(TAG, "onClosePresenter(SOURCE_POI) received by BaseMapPage: closing at " + poi);
                Marker marker = majorRenderer.getMarker(poi);
                Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
                hideMapMask();
                presenter.dismissTo(this, point.x - width / 2, point.y + height / 2, width, height);
                return;
            }
        }

        PoiMarkerRenderer minorRenderer = (PoiClusterRenderer2) minorLayer.getRenderer();
        for (PointOfInterest poi : minorRenderer.getPois()) {
            Logger.debug(TAG, " - onClosePresenter(minor_item) " + poi);
            if (currentPlaceId.equals(poi.place.id)) {
                Logger.info(TAG, "onClosePresenter(SOURCE_POI) received by BaseMapPage: closing at " + poi);
                Marker marker = minorRenderer.getMarker(poi);
                Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
                hideMapMask();
                presenter.dismissTo(this, point.x - width / 2, point.y + height / 2, width, height);
                return;
            }
        }

        List<PointOfInterest> customPois = Lists.newArrayList();
        customPois.addAll(customMarkers.uploadingMarkers.getPois());
        customPois.addAll(customMarkers.newMarkers.getPois());
        for (PointOfInterest poi : customPois) {
            Logger.debug(TAG, " - onClosePresenter(custom_item) " + poi);
            if (currentPlaceId.equals(poi.place.id)) {
                Logger.info(TAG, "onClosePresenter(SOURCE_POI) received by BaseMapPage: closing at " + poi);
                Marker marker = customMarkers.findMarker(poi);
                Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
                hideMapMask();
                presenter.dismissTo(this, point.x - width / 2, point.y + height / 2, width, height);
                return;
            }
        }

        Logger.info(TAG, "POST_VIDEO_CLOSED: cannot find corresponding marker by BaseMapPage to dismiss.");
        hideMapMask();
        // Fallback target: horizontal center of the container at its bottom edge.
        presenter.dismissTo(this, mMapContainer.getWidth() / 2, mMapContainer.getHeight(), width, height);
    }

    public boolean isStandalone() {
        return false;
    }

    public int getMapStyle() {
        return R.raw.no_poi_map_style;
    }

    /**
     * Hook run after the first navigation, after an initial location, and after the location
     * service is ready.
     */
    public void onLocationReady() {}

    /**
     * Passed as the source filter when fetching a user's posts; the base page passes an empty
     * string.
     */
    public String getFeedSource() {
        return "";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.base_map_page;
    }

    /**
     * Called from updateMapState in the order zoom, level, position. A level change is reported
     * only together with a zoom change, and onPositionChanged gets the previous tile first and the
     * new tile second.
     */
    public interface OnCameraChangeListener {
        void onLevelChanged(int level);

        void onZoomChanged(CameraPosition position, float zoom);

        void onPositionChanged(CameraPosition position, Point oldTile, Point newTile);
    }
}
