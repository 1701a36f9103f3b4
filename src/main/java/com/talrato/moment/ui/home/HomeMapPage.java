/*
 * Drives the app's home map screen: it wires the top and bottom controls, reacts to app-wide
 * broadcasts, and keeps the notification, check-in, profile badge and story strip in step with
 * services and the map. A HomeMapPresenter, created lazily as the map data loader, holds the
 * active filter, and each filter change, publish or upload clears geo info and re-queries the
 * default tiles through it. Nearby campaign data is fetched into one shared list, which both the
 * check-in button animation and the check-in record page read. Lifecycle callbacks start and stop
 * the repeating campaign query, and attach and detach the broadcast receivers. The camera's first
 * move turns auto-query on, so no tiles are queried before the map is centred.
 */
package com.talrato.moment.ui.home;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.rastermill.FrameSequenceImageView;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppRater;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Optional2;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.BaseMapPage;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.PoiClusterManager;
import com.talrato.moment.map.marker.MarkerLayer;
import com.talrato.moment.map.marker.PoiClusterRenderer2;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.map.poi.MapViewUtils;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.service.core.EventService;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.common.CommonDialogs;
import com.talrato.moment.ui.discover.DiscoverPage;
import com.talrato.moment.ui.geoinfo.GeoinfoView;
import com.talrato.moment.ui.home.checkin.CheckInRecordPage;
import com.talrato.moment.ui.home.filter.MapFilter;
import com.talrato.moment.ui.home.view.MapStoryPicker;
import com.talrato.moment.ui.notification.EventPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AnimHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.KeywordSpanBuilder;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppSnackbar;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;
import com.google.common.collect.Queues;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Home map page.
 */
public class HomeMapPage extends BaseMapPage implements GoogleMap.OnPoiClickListener {
    public static final String TAG = "HomeMapPage";

    @BindView(R.id.iv_categories)
    ImageView categoriesImageView;
    @BindView(R.id.view_search)
    View searchView;
    @BindView(R.id.iv_profile)
    ImageView profileImageView;
    @BindView(R.id.story_picker)
    MapStoryPicker storyPicker;
    @BindView(R.id.noti_layout)
    View notiLayout;
    @BindView(R.id.iv_notif)
    ImageView notifImageView;
    @BindView(R.id.animation_notif)
    LottieAnimationView notifAnimationView;
    @BindView(R.id.gradient_bg)
    View gradientBgView;
    @BindView(R.id.cloud_imageview)
    FrameSequenceImageView cloudImageView;
    @BindView(R.id.iv_preloading)
    ImageView preloadingImageView;

    @BindView(R.id.view_upload)
    View uploadView;
    @BindView(R.id.bottom_layout)
    FrameLayout bottomLayout;

    @BindView(R.id.tv_gps_velocity)
    TextView gpsVelocityTextView;

    @BindView(R.id.iv_checkin)
    View checkInImageView;
    @BindView(R.id.animation_checkin)
    LottieAnimationView checkInAnimationView;
    @BindView(R.id.discover_layout)
    View discoverLayout;
    @BindView(R.id.profile_layout)
    View profileLayout;
    @BindView(R.id.add_post_layout)
    View addPostLayout;
    @BindView(R.id.checkin_layout)
    View checkinLayout;

    /**
     * Filter panel for this page, obtained in onFragmentCreated; its change and expand callbacks
     * feed onFilterChanged and setBottomLayoutVisible.
     */
    MapFilter mapFilter;
    /**
     * Alert badge added to the profile group the first time updateSafeguardBadge needs it, then
     * only toggled between visible and gone.
     */
    ImageView safeguardBadge;
    /**
     * Unread-message dot, created lazily by updateUnreadDot; the safeguard badge is inserted just
     * after it in the same container when both exist.
     */
    View highlightDot;
    /**
     * Bottom hint view for the check-in record tutorial; inflated only when it is first shown, and
     * detached after a fade-out.
     */
    View checkInRecordHint;

    /**
     * Wall-clock time of the last campaign query start, used by startQueryCampaigns to decide
     * between posting now and posting later.
     */
    private long lastCampaignQueryTime;
    /**
     * One Runnable instance is kept so removeFromHandler can find and cancel the pending query
     * before a new one is posted.
     */
    private final Runnable campaignQueryTask = this::queryNearbyCampaigns;
    private boolean checkInRecordChecked;
    private boolean termsQueried;
    /**
     * Location used for the last check-in fetch; a repeat request that returns this same object
     * reuses nearbyGeoInfos without fetching.
     */
    private LatLng lastCheckInLocation;
    /**
     * Nearby campaign infos, replaced in place by every fetchNearbyCampaigns result and read by
     * invalidateNearbyCampaigns and the check-in record page.
     */
    private final List<GeoInfo> nearbyGeoInfos = Lists.newArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Auto-query stays off until moveCameraToLocation has the first location, so tiles are not
        // loaded for the map's default camera.
        setAutoQuery(false);
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        setScreenName("Home_HomeMap");
        ViewUtils.applyStatusBarOffset(storyPicker, true);
        // Gradient height is 72dp plus the status bar height, so it covers the same strip under
        // the offset story picker on any device.
        ViewUtils.setLayoutSize(gradientBgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(72.0F) + ViewUtils.getStatusBarHeight());

        layoutBottomBar();

        mapFilter = MapFilter.getOrCreate(this);
        mapFilter.setOnFilterChangeListener(this::onFilterChanged);
        mapFilter.setOnExpandCallback(this::setBottomLayoutVisible);

        categoriesImageView.setOnClickListener(this::onFilterClick);
        searchView.setOnClickListener(this::onSearchClick);
        profileImageView.setOnClickListener(this::onProfileClick);
        storyPicker.setOnStoryClickListener(this::onStoryClick);
        notifImageView.setOnClickListener(this::onNotifClick);
        // Plays queued notification animations one after another: on each end the next icon type
        // is polled and shown as a static icon, and the animation view keeps playing while entries
        // remain after that poll.
        notifAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                String s = pendingNotifIcons.poll();
                if(s != null) {
                    Logger.debugWithTag(TAG, "Notifx", " - play notification animation: " + s);
                    notifImageView.setImageResource(
                            Event.getNotificationIcon(getContext(), s, false));
                }

                // Once the poll has emptied the queue, the static icon takes over and
                // notifAnimating is cleared, which lets invalidateNotificationIcon start a new
                // sequence.
                if(pendingNotifIcons.isEmpty()) {
                    notifAnimationView.setVisibility(View.GONE);
                    notifImageView.setVisibility(View.VISIBLE);
                    notifAnimating = false;
                }
                else {
                    notifAnimationView.setAnimation(Event.getAnimationFile(s));
                    notifAnimationView.playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The animation view starts hidden; invalidateNotificationButton then shows the static
        // icon for the latest stored event, if there is one.
        notifAnimationView.setVisibility(View.GONE);
        invalidateNotificationButton();

        uploadView.setOnClickListener(this::onUploadClick);
        ((View)checkInAnimationView.getParent()).setOnClickListener(this::onCheckInClick);

        gpsVelocityTextView.setVisibility(View.GONE);
    }

    /**
     * Any filter change drops the open geo info and navigation, hands the filter and feed types to
     * the presenter, then reloads tiles so markers match the new filter.
     */
    private void onFilterChanged(String filter, List<String> feedTypes) {
        Logger.debug(TAG, "[onFilterChange] map filter changed { "
                         + "filter=" + filter
                         + ", types: " + feedTypes + " }");

        clearGeoInfo();
        exitNavigationMode();

        homeController.setFilters(filter, feedTypes);

        queryDefaultTiles();
    }

    private HomeMapPresenter homeController;

    /**
     * The argument is the filter panel's expand state: true slides the bottom bar out and hides
     * the story picker and location button, false brings them back with a slide-in.
     */
    private void setBottomLayoutVisible(Boolean visible) {
        clearGeoInfo();
        exitNavigationMode();

        ((ViewGroup)storyPicker.getParent()).setVisibility(visible ? View.GONE : View.VISIBLE);

        if(visible) {
            hideMyLocationButton(false);

            bottomLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom));
            bottomLayout.setVisibility(View.GONE);
            ((ViewGroup)storyPicker.getParent()).setVisibility(View.GONE);
        } else {
            showMyLocationButton(true);

            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
            ((ViewGroup)storyPicker.getParent()).setVisibility(View.VISIBLE);
        }
    }

    private void onFilterClick(View view) {
        exitNavigationMode();

        AnalyticsHelper.logEvent("FilterMap", "Start");

        mapFilter.attachTo(this);
    }

    private void onSearchClick(final View view) {
        exitNavigationMode();
        openDiscover();
    }

    private void onProfileClick(final View view) {
        exitNavigationMode();

        // While payment has failed, the first click tags the profile image and opens the payment
        // page; because the tag is then non-null, later clicks open the profile.
        if(ServiceManager.getInstance(getContext()).settings.isPaymentFailed()) {
            if (profileImageView.getTag() == null) {
                profileImageView.setTag("transactions");
                openPaymentPage();
            }
            else ProfilePage.openMine(this);
        }
        else ProfilePage.openMine(this);
    }

    private void onStoryClick(BaseStory channel, List<BaseStory> channels) {
        exitNavigationMode();

        // Each story's feeds are copied and reversed before paging, so the presenter gets one page
        // list per channel with the source order inverted.
        List<List<Feed>> allFeeds = Stream.fromIterable(channels).map(HomeMapPage::reversedFeeds)
                                          .collect(Collectors.toList());
        PostCubePresenter presenter = PostCubeLauncher.openWithPreloadedStories(this, channels, channel);
        presenter.getArguments().putString("view_source", "story");

        FeedUtils.openPresenterWithPages(getTopFragment(), presenter, allFeeds);
        AnalyticsHelper.logEvent(channel instanceof UserStory ? "24Avatar" : "24Bubble", "Viewvideo");
    }

    private static List<Feed> reversedFeeds(BaseStory s) {
        List<Feed> feeds = Lists.newArrayList(s.feeds);
        Collections.reverse(feeds);
        return feeds;
    }

    private void onNotifClick(View view) {
        exitNavigationMode();

        // Opening the notification page marks everything up to the latest known event as read, so
        // the icon later shows its read state.
        if(latestEvent != null)
            lastReadTimestamp = latestEvent.createdAt;

        EventPage.open(this);
        AnalyticsHelper.logEvent("HomeMapNotif", "Click");
    }

    private void onUploadClick(View view) {
        exitNavigationMode();
        AnalyticsHelper.logEvent("HomeMap", "Upload");

        launchStudio();
    }

    private void onCheckInClick(View view) {
        exitNavigationMode();

        // Clicks only count while the static or animated check-in icon is on screen;
        // posting-blocked users get a dialog instead of the check-in flow.
        if(checkInAnimationView.isShown() || checkInImageView.isShown()) {
            AnalyticsHelper.logEventWithLabel("Studio", "Open", "HomeMap");

            if (ServiceManager.getInstance(getContext()).settings.isPostingBlocked())
                showDialog(CommonDialogs.createPostingBlockedDialog(getContext()));
            else
                startCheckIn();
        }
    }

    @Override
    public void onFragmentVisible2() {
        super.onFragmentVisible2();

        // The story strip is refreshed here only after the map has navigated and only when its
        // data is stale; onMapAvailable does the first refresh.
        if (isNavigated() && storyPicker.isRefreshStale()) {
            storyPicker.refresh();
        }
        // Registers the payment receiver once; the call also runs it right away, so the badge and
        // toast reflect the current payment state.
        registerPaymentStatusReceiver();

        // Badge is updated before the unread dot because updateUnreadDot hides the dot whenever
        // the badge is visible.
        invalidateNotificationIcon();
        updateSafeguardBadge();
        updateUnreadDot();

        NetworkUtils.checkNetwork(getContext());

        AppRater.create(getContext()).showIfReady(this, null);

        // The GPS speed readout is only made visible in engineering mode; it is fed by
        // ev_location_changed broadcasts.
        if(MiscPrefs.getInstance(getContext()).isEngineeringMode())
            gpsVelocityTextView.setVisibility(View.VISIBLE);

        showMyLocationButton(true);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();

        invalidateNearbyCampaigns();
    }

    /**
     * Turn off query task while fragment is invisible.
     */
    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();

        // The filter panel and check-in hint are closed and the repeating campaign query is
        // cancelled, so nothing keeps polling off-screen.
        mapFilter.close();

        setCheckInRecordHintVisible(false);

        stopQueryCampaigns();
    }

    @Override
    public boolean handleBackPress() {
        // Back presses are consumed in order: minimise geo info, then collapse a sub-filter, then
        // close the filter, and only then fall back to the base page.
        if(GeoinfoView.minimize(this))
            return true;

        if (mapFilter.collapseSubFilter()) {
            clearGeoInfo();
            return true;
        }
        else if (mapFilter.close()) {
            clearGeoInfo();
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void onStart() {
        super.onStart();

        ((TalratoActivity)getActivity()).routePendingIntent();

        // Campaign polling resumes on start only once the map has navigated; before that
        // onInitialLocation starts it.
        if(isNavigated()) startQueryCampaigns(true);

        loadUser();

        ServiceManager.getInstance(getContext()).settings.syncSettings();
        ServiceManager.getInstance(getContext()).settings.syncAccount();

        // Events are fetched without a callback and the polling task is started; updates come back
        // through the event service, not through this call.
        ServiceManager.getInstance(getContext()).events.fetchEvents((ValueConsumer) null);
        ServiceManager.getInstance(getContext()).polling.startTaskById("polling_events");
    }

    @Override
    public void onStop() {
        super.onStop();

        stopQueryCampaigns();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // One receiver covers every navigation, network, camera, publish, upload, message and
        // location action the page reacts to; it is removed in onDetach.
        registerReceiver(navigationReceiver, "close_nested_pages"
                                           , "open_discover_page"
                                           , "remove_poi"
                                           , "com.talrato.moment.NetworkStateChanged"
                                           , "com.talrato.moment.ChangeMapCamera"
                                           , "com.talrato.moment.PublishPost"
                                           , "ev_location_changed"
                                           , "com.talrato.moment.FeedUploading"
                                           , "com.talrato.moment.NewMessageReceived"
                                           , "com.talrato.moment.AllConversationsRead"
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();

        unregisterReceiver(navigationReceiver);
        // The payment receiver exists only once the page has been visible, so it is unregistered
        // only if it was created.
        if(paymentStatusReceiver != null) {
            unregisterReceiver(paymentStatusReceiver);
        }
    }

    private final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "close_nested_pages":
                    // Page-closing and discover requests run through runOnReturn, which waits
                    // until the page is resumed and refreshes its visible state first.
                    runOnReturn(() -> handleCloseNestedPages(intent));
                    break;
                case "open_discover_page":
                    runOnReturn(() -> openDiscoverAt(intent));
                    break;
                case "remove_poi": {
                    Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                    FeedUtils.toPointOfInterest(feed);
                    break;
                }
                case "com.talrato.moment.NetworkStateChanged": {
                    boolean isConnected = intent.getBooleanExtra("connected", false);
                    PoiClusterManager pcm = getMajorLayer();
                    // After reconnecting with an empty major cluster layer, positionChanged is
                    // forced and onCameraIdle re-run so tiles load without a camera move.
                    if (isConnected && pcm != null && pcm.getAlgorithm().getItems().size() == 0) {
                        positionChanged = true;
                        onCameraIdle();
                    }
                    break;
                }
                case "com.talrato.moment.ChangeMapCamera":
                    // A bounds extra moves the camera instantly with zero padding; otherwise it
                    // animates to the position at the given zoom, defaulting to 14.5.
                    if (intent.hasExtra("bounds")) {
                        LatLngBounds bounds = intent.getParcelableExtra("bounds");
                        moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                    } else {
                        LatLng position = intent.getParcelableExtra("position");
                        float zoom = intent.getFloatExtra("zoom", 14.5F);
                        animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
                    }
                    break;
                case "com.talrato.moment.PublishPost": {
                    // The post is counted for the rater and handed to the publisher at once, while
                    // the map reset waits until the page is resumed.
                    AppRater.create(context).recordPost();

                    PublishTask publishTask = Parcels.unwrap(intent.getParcelableExtra("data"));
                    Publisher.getInstance(context).publish(publishTask);

                    runWhenResumed(() -> handlePublishPost());
                    break;
                }
                case "com.talrato.moment.FeedUploading": {
                    PublishTask task = Parcels.unwrap(intent.getParcelableExtra("data"));
                    Publisher.UploadStatus status = (Publisher.UploadStatus)intent.getSerializableExtra("status");
                    // Only a feed with a valid position that is in the PREPARE state gets an
                    // uploading marker and camera move; other statuses are ignored here.
                    if(task.feed.geo.hasValidPosition() && Publisher.UploadStatus.PREPARE.equals(status)) {

                        PointOfInterest poi = FeedUtils.toPointOfInterest(task.feed);
                        final MarkerLayer markerLayer = getCustomMarkers();
                        // advances the uploading marker's progress by 3% every 30 ms, then turns it into a new marker
                        Handler h = new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 0: {
                                        // Each step adds 3 to the last percent: from 0 it updates
                                        // 3, 6, up to 99 every 30 ms, about 33 steps; the next
                                        // step reaches 102, so progress is pinned at 100 and
                                        // message 1 follows.
                                        int percent = msg.arg1 + 3;

                                        // Message.obtain leaves what at 0, so the delayed message
                                        // loops back into this case with the new percent in arg1.
                                        Message message = Message.obtain();
                                        if (percent < 100) {
                                            markerLayer.uploadingMarkers.updateUploadProgress(poi, percent);
                                            message.arg1 = percent;
                                            sendMessageDelayed(message, 30);
                                        } else {
                                            markerLayer.uploadingMarkers.updateUploadProgress(poi, 100);
                                            sendEmptyMessage(1);
                                        }
                                        break;
                                    }
                                    // Final step: the uploading marker is removed and the same
                                    // point is added as a new marker.
                                    case 1: {
                                        markerLayer.uploadingMarkers.removeUploadingMarker(poi);
                                        markerLayer.newMarkers.addNewMarker(poi);
                                        break;
                                    }
                                }
                            }
                        };

                        // The camera zooms to 16.5 on the new point first; the uploading marker
                        // and progress loop start only once that animation finishes.
                        animateCameraThen(CameraUpdateFactory.newLatLngZoom(poi.getPosition(), 16.5F), ()-> onFeedUploadStart(markerLayer, poi, h));
                        Logger.debugWithTag(TAG, "feed_uploading", "- add uploading task: " + task);
                    }
                    break;
                }
                case "com.talrato.moment.AllConversationsRead":
                case "com.talrato.moment.NewMessageReceived":
                    updateUnreadDot();
                    break;
                case "ev_location_changed":
                    // Speed from the broadcast is shown with up to two decimals, for example
                    // 12.345 becomes "12.35 km/hr".
                    gpsVelocityTextView.setText(new DecimalFormat("#.## km/hr").format(intent.getFloatExtra("speed", 0.0F)));
                    break;
            }
        }

        void handleCloseNestedPages(Intent intent) {
            // The camera moves only if a position was sent; geo info is cleared either way.
            if (intent.hasExtra("position")) {
                LatLng position = intent.getParcelableExtra("position");
                float zoom = intent.getFloatExtra("zoom", 14.5F);
                animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            }

            clearGeoInfo();
        }

        void openDiscoverAt(Intent intent) {
            LatLng position = intent.getParcelableExtra("position");
            float zoom = intent.getFloatExtra("zoom", 14.5F);
            // Discover opens only after the camera reaches the requested spot, so it receives that
            // target, zoom and visible bounds.
            animateCameraThen(CameraUpdateFactory.newLatLngZoom(position, zoom), () -> openDiscover());
        }

        void handlePublishPost() {
            clearGeoInfo();

            // A publish resets both the filter panel and the presenter's filters to empty before
            // re-querying, so the new post is not hidden by a filter.
            mapFilter.resetFilter(true);
            homeController.setFilters("", Collections.emptyList());

            queryDefaultTiles();
        }

        void onFeedUploadStart(final MarkerLayer markerLayer, PointOfInterest poi, @SuppressLint("HandlerLeak") Handler h) {
            // Turns POI selection on for the upload window and reloads tiles; the progress loop
            // starts and the end is scheduled 6 seconds later.
            uploadEnabled = true;

            resetPreview();
            resetMyLocationIndicator();
            queryDefaultTiles();

            markerLayer.uploadingMarkers.addUploadingMarker(poi);

            h.sendEmptyMessage(0);
            postToHandlerDelayed(this::onFeedUploadEnd, 6000);
        }

        void onFeedUploadEnd() {
            // Turns POI selection back off and refreshes preview, location indicator and tiles
            // once the upload window closes.
            uploadEnabled = false;

            resetPreview();
            resetMyLocationIndicator();
            queryDefaultTiles();
        }
    };

    /**
     * Margins scale with screen width, using integer maths with multiplication first: if the width
     * is 1080 px and 80dp is 240 px, the discover margin is 840 * 67 / 280 = 201 px and the
     * profile margin is 840 * -2 / 280 = -6 px.
     */
    private void layoutBottomBar() {
        int margin = (ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(80.0F)) * -2/280;
        ViewUtils.setMargins(profileLayout, margin, ViewUtils.dpToPixels(13.0F), 0, 0);
        margin = (ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(80.0F)) * 67/280;
        ViewUtils.setMargins(discoverLayout, margin, ViewUtils.dpToPixels(13.0F), 0, 0);
        // The last three items use 88dp and a 272 divisor; the notification group's factor 278/272
        // exceeds one, putting its margin past the 88dp-reduced width.
        margin = (ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(88.0F)) * 136/272;
        ViewUtils.setMargins(addPostLayout, margin, 0, 0, 0);
        margin = (ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(88.0F)) * 214/272;
        ViewUtils.setMargins(checkinLayout, margin, ViewUtils.dpToPixels(13.0F), 0, 0);
        margin = (ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(88.0F)) * 278/272;
        ViewUtils.setMargins(notiLayout, margin, ViewUtils.dpToPixels(13.0F), 0, 0);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // keep the top of the map clear of the category button
        googleMap.setPadding(0,
                    categoriesImageView.getBottom(),
                    0,
                    0);
        googleMap.setOnPoiClickListener(this);

        // The first location callback centres the camera and turns auto-query on through
        // moveCameraToLocation.
        LocationService.getInstance(getContext()).requestLocation(this::moveCameraToLocation);
    }

    private void moveCameraToLocation(LatLng latLng) {
        Logger.debug(TAG, "  - onMapReady: moveCameraImmediately: " + latLng);

        setAutoQuery(true);
        // A valid location gives zoom 8 there; otherwise the camera falls back to the default
        // centre at zoom 2, and POI selection is turned off when the move finishes.
        moveCameraThen(LocationUtils.isValidLatLng(latLng)
                          ? CameraUpdateFactory.newLatLngZoom(latLng, 8.0F)
                          : CameraUpdateFactory.newLatLngZoom(MapViewUtils.DEFAULT_CENTER, 2.0F),
                          this::markInitialCameraDone);
    }

    private void markInitialCameraDone() {
        uploadEnabled = false;
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        // The preloading image fades out once map tiles are drawn and is set to gone when the fade
        // ends.
        AnimHelper.fadeOut(preloadingImageView, null, this::hidePreloading);
    }

    private void hidePreloading(Animation a) {
        preloadingImageView.setVisibility(View.GONE);
    }

    @Override
    public void onMapAvailable(GoogleMap map) {
        super.onMapAvailable(map);

        storyPicker.refresh();
    }

    @Override
    protected void requestLocation(View btn, Runnable onReady) {
        super.requestLocation(btn, onReady);
        mapFilter.close();
    }

    @Override
    public void onCameraMove() {
        super.onCameraMove();
        // Panning closes the filter panel, except in navigation mode.
        if(!isNavigationMode()) mapFilter.close();
    }

    @Override
    public boolean onTap(int xPos, int yPos) {
        setCheckInRecordHintVisible(false);
        mapFilter.close();

        return super.onTap(xPos, yPos);
    }

    public void onMapViewTransitionFinished(LatLng position) {
        focusTarget(position);
    }

    @Override
    public MapDataLoader createMapProvider() {
        // The presenter is created at most once and kept in homeController, since the filter, feed
        // source and publish reset all use this same instance.
        if (homeController == null) homeController = new HomeMapPresenter(this);
        return homeController;
    }

    @Override
    public PoiClusterRenderer2 createMinorRenderer(GoogleMap map, PoiClusterManager clusterManager, MarkerLayer customMarkers) {
        return new PoiClusterRenderer2(getContext(), map, clusterManager, customMarkers) {
            @Override
            public boolean showsIcon(PointOfInterest poi) {
                // With the following filter, icons are shown only at zoom 11.5 or closer; any
                // other filter uses the base rule.
                if("following".equalsIgnoreCase(homeController.getFilter())) {
                    return HomeMapPage.this.getMap().getCameraPosition().zoom >= 11.5F;
                }

                return super.showsIcon(poi);
            }
        };
    }

    @Override
    public void fillVisibleRect(Rect visibleRect) {
        getMapContainer().getLocalVisibleRect(visibleRect);
        // The visible rect starts below the category button, matching the top map padding set in
        // onMapReady.
        visibleRect.top = categoriesImageView.getBottom();
    }

    @Override
    public void onPoiClick(final com.google.android.gms.maps.model.PointOfInterest marker) {
        Logger.debug(TAG, "onPoiClick:" + marker);
        // Google POI taps are ignored while any filter is active, since getFeedSource returns the
        // presenter's filter.
        if(!TextUtils.isEmpty(getFeedSource())) return;

        exitNavigationMode();

        final PointOfInterest poi = new PointOfInterest();

        poi.place.id   = marker.placeId;
        poi.place.name = marker.name;
        poi.place.position = marker.latLng;

        // A one-item list is built from the tapped Google POI so it opens in the same POI view as
        // app markers.
        openPoi(poi, Lists.newArrayList(poi), this::selectPoi, this::clearSelection, null);
    }

    private void selectPoi(PointOfInterest poi) {
        // Other map layers are cleared before the minor renderer's icon factory starts on the
        // picked POI.
        clearMapLayers();
        ((PoiClusterRenderer2)getMinorLayer().getRenderer()).iconFactory.start(poi);
    }

    @Override
    public String getFeedSource() {
        return homeController.getFilter();
    }

    @Override
    protected void selectPoiCluster(LatLng position, List<PointOfInterest> placedModels) {
        super.selectPoiCluster(position, placedModels);
        AnalyticsHelper.logEvent("HomeMapBubble", "Viewvideo");
    }

    @Override
    public void onAvatarWardrobe() {
        super.onAvatarWardrobe();

        AnalyticsHelper.logEventWithLabel("MeAvatar", "Click", "HomeMap");
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String intent, Bundle extras) {
        Logger.debug(TAG, "onClosePresenter [" + this + "] " + intent);

        switch (intent) {
            case "story": {
                // On closing a story, the picker is scrolled to the matching item and, 100 ms
                // later, the presenter shrinks into that item's rect.
                BaseStory currentStory = Parcels.unwrap(extras.getParcelable("current_item"));
                int N = storyPicker.getItemCount();
                for (int i = 0; i < N; i++) {
                    if (storyPicker.getStory(i).equals(currentStory)) {
                        Logger.debug(TAG, "onClosePresenter(SOURCE_STORY) scroll to " + i);
                        storyPicker.scrollToPosition(i);
                        final int position = i;
                        postToHandlerDelayed(() -> scrollStoryAndPresent(position, presenter), 100);
                        return;
                    }
                }

                // With no matching story, the presenter shrinks to the picker's centre: a picker
                // 1080 wide, top 100 and height 200 gives the point (540, 200).
                int cx = storyPicker.getWidth() / 2;
                int cy = storyPicker.getTop() + storyPicker.getHeight() / 2;
                hideMapMask();
                presenter.dismissToPoint(this, cx, cy);
                break;
            }
            case "poi":
                super.onAction(presenter, intent, extras);
                break;
            case "poi_user": {
                // The rect stored in the presenter's arguments as view_rect gives the centre point
                // it shrinks back to.
                Rect viewRect = presenter.getArguments().getParcelable("view_rect");

                hideMapMask();
                presenter.dismissToPoint(HomeMapPage.this, viewRect.centerX(), viewRect.centerY());
                break;
            }
            case "notif_tag":
                hideMapMask();
                presenter.dismissToView(this, getView());
                break;
            default: {
                // Any other intent is handed to the open geo info view; with none open, nothing is
                // dismissed here.
                final GeoinfoView geoView = GeoinfoView.find(this);
                if (geoView != null) {
                    hideMapMask();
                    geoView.onAction(presenter, intent, extras);
                }
                break;
            }
        }
    }

    private void scrollStoryAndPresent(int i, PostCubePresenter presenter) {
        // The view holder may still be missing after the scroll; then the dismiss falls back to
        // the picker's centre, as in onAction.
        RecyclerView.ViewHolder vh = storyPicker.getViewHolder(i);
        if (vh != null) {
            Rect endRect = new Rect();
            vh.itemView.getGlobalVisibleRect(endRect);
            presenter.dismissToRect(this, endRect);
        } else {
            int cx = storyPicker.getWidth() / 2;
            int cy = storyPicker.getTop() + storyPicker.getHeight() / 2;
            presenter.dismissToPoint(this, cx, cy);
        }
        hideMapMask();
    }

    @Override
    public int getMapStyle() {
        return R.raw.map_style;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.home_map_page;
    }

    private void registerPaymentStatusReceiver() {
        // Created once per page; the flag inside the receiver limits the failed-payment toast to
        // one per receiver.
        if (paymentStatusReceiver != null) return;

        paymentStatusReceiver = new BroadcastReceiver() {
            boolean shownPaymentToast;
            @Override
            public void onReceive(Context context, Intent intent) {
                // The toast is shown only while payment has failed, and at most once; the badge is
                // updated on every status broadcast.
                if (ServiceManager.getInstance(HomeMapPage.this.getContext()).settings.isPaymentFailed() && !shownPaymentToast) {
                    shownPaymentToast = true;
                    AppSnackbar.make(HomeMapPage.this.getActivity(), R.string.unable_to_process_payment, 5_000)
                               .setBackground(R.color.highlight).setOnClickListener(this::onPaymentToastClick).show();
                }
                updateSafeguardBadge();
            }

            private void onPaymentToastClick(View view) {
                openPaymentPage();
            }
        };

        registerReceiver(paymentStatusReceiver, new String[]{"com.talrato.moment.PaymentStatusChanged"});
        // A synthetic status intent is run at once, so the current payment state is applied
        // without waiting for a broadcast.
        paymentStatusReceiver.onReceive(getContext(), new Intent("com.talrato.moment.PaymentStatusChanged"));
    }

    private void invalidateNearbyCampaigns() {
        final LatLng currentLocation = LocationService.getInstance(getContext()).getCurrentLatLng();
        Logger.debug(TAG, "[invalidateNearbyCampaigns] current position: " + currentLocation);

        // Campaign ids already used by queued or finished publish tasks count as attended; empty
        // ids are dropped.
        List<String> attended =
                Stream.concat(Stream.fromIterable(Publisher.getInstance(getContext()).getAllTasks()),
                              Stream.fromIterable(Publisher.getInstance(getContext()).getFinishedTasks()))
                      .map(HomeMapPage::getCampaignId)
                      .filter(HomeMapPage::isNonEmpty)
                      .collect(Collectors.toList());

        Logger.debug(TAG, "[invalidateNearbyCampaigns] attended campaigns: " + attended);

        int maxCampaignValue = 0;
        boolean isGiftCampaign = false;
        // Only attainable, eligible and not yet attended campaigns count; the highest popIn value
        // wins and any type "g" sets the gift flag. Values 5 with type "g" and 10 give value 10
        // with gift true.
        for (GeoInfo geoInfo : Stream.fromIterable(nearbyGeoInfos)
                .filter(this::isAttainable)
                .filter(this::isBizEligible)
                .filter(info -> isNotAttended(attended, info))
                .collect(Collectors.toList())) {

            if (geoInfo.popIn.value > maxCampaignValue) maxCampaignValue = geoInfo.popIn.value;
            if ("g".equals(geoInfo.popIn.type)) isGiftCampaign = true;
        }

        Logger.debug(TAG, "[invalidateNearbyCampaigns] campaign value: " + maxCampaignValue + ", hasGift: " + isGiftCampaign);

        final int campaignValue = maxCampaignValue;
        final boolean hasGift = isGiftCampaign;

        // The button update is posted to the UI thread, since this also runs from network
        // callbacks.
        runOnUiThread(() -> updateCheckInButton(campaignValue, hasGift));
    }

    private static String getCampaignId(PublishTask task) {
        return task.feed.geo.popIn.id;
    }

    private static boolean isNonEmpty(String campaignId) {
        return !TextUtils.isEmpty(campaignId);
    }

    private boolean isAttainable(GeoInfo geoInfo) {
        return geoInfo.popIn.isAttainable(getContext());
    }

    private boolean isBizEligible(GeoInfo geoInfo) {
        return CampaignUtils.isInPopIn(getContext(), geoInfo.popIn);
    }

    private static boolean isNotAttended(List<String> attended, GeoInfo geoInfo) {
        return !attended.contains(geoInfo.popIn.id);
    }

    private void updateCheckInButton(int campaignValue, boolean isGiftCampaign) {
        // Any positive value plays the gift or bonus radar animation over a hidden static icon;
        // zero shows the static icon and fades the animation out if it is on screen.
        if (campaignValue > 0) {
            checkInImageView.setVisibility(View.INVISIBLE);
            checkInAnimationView.setVisibility(View.VISIBLE);
            checkInAnimationView.setAnimation(isGiftCampaign ? "gift_radar.json" : "bonus_radar.json");
            checkInAnimationView.playAnimation();

            Logger.debug(TAG, "[invalidateNearbyCampaigns] on campaign: check in");
        }
        else {
            Logger.debug(TAG, "[invalidateNearbyCampaigns] no available campaign exists.");

            checkInImageView.setVisibility(View.VISIBLE);
            if(checkInAnimationView.isShown()) {
                AnimHelper.fadeOut(checkInAnimationView, null, this::hideCheckInButton);
            }
        }
    }

    private void hideCheckInButton(Animation a) {
        checkInAnimationView.setVisibility(View.INVISIBLE);
    }

    /**
     * Newest event seen by the page; invalidateNotificationIcon only treats events created after
     * it as new.
     */
    private Event latestEvent;
    /**
     * Timestamp up to which notifications count as read; set when the notification page opens.
     */
    private long lastReadTimestamp;
    private BroadcastReceiver paymentStatusReceiver;
    /**
     * Icon types waiting to animate, in play order; filled only when no animation is running.
     */
    private final Queue<String> pendingNotifIcons = Queues.newArrayDeque();
    /**
     * True while the animation sequence runs, blocking new sequences and static icon refreshes.
     */
    private boolean notifAnimating;

    private void invalidateNotificationButton() {
        // The latest stored event is fetched only when none is known; with no events, the button
        // keeps its current state.
        if(latestEvent == null) {
            latestEvent = ServiceManager.getInstance(getContext()).events.getLatestEvent();
            if(latestEvent == null) return;
        }

        Logger.debugWithTag(TAG, "Notifx", "invalidateNotificationButton: "
                                           + latestEvent.getIconType() + ", " + latestEvent.createdAt);

        // On first use the latest event counts as read, so a fresh page does not show it as
        // unread.
        if(lastReadTimestamp == 0) lastReadTimestamp = latestEvent.createdAt;  // initialize it the first time

        // The third argument is true when the read timestamp has reached the latest event's time.
        notifImageView.setImageResource(
                Event.getNotificationIcon(getContext(),
                                          latestEvent.getIconType(),
                                          lastReadTimestamp >= latestEvent.createdAt));
        notifImageView.setVisibility(View.VISIBLE);
        notifAnimationView.setVisibility(View.GONE);
    }

    public void invalidateNotificationIcon() {
        List<Event> unreadEvents = ServiceManager.getInstance(getContext()).events.getUnreadEvents();
        Stream.fromIterable(unreadEvents).filter(EventService.IS_UNREAD).collect(Collectors.toList());

        long receivedTimestamp;
        if (latestEvent != null) {
            receivedTimestamp = latestEvent.createdAt;
        } else {
            receivedTimestamp = 0L;
        }
        final long since = receivedTimestamp;
        // Up to three unread events created after the latest known event are taken; with no known
        // event the cutoff is 0, so any unread event qualifies.
        List<Event> newEvents = Stream.fromIterable(unreadEvents)
                                      .filter(event -> isNewerThan(since, event))
                                      .limit(3L)
                                      .collect(Collectors.toList());

        Logger.debugWithTag(TAG, "Notifx", "- onInvalidateNotificationIcon { unread(" + unreadEvents.size() + "): "
                + Stream.fromIterable(unreadEvents).map(Event::getIconType).collect(Collectors.toList())
                + ", new" + newEvents.size() + "): "
                + Stream.fromIterable(newEvents).map(Event::getIconType).collect(Collectors.toList())
                + ", received_timestamp: " + receivedTimestamp + ", read_timestamp: " + lastReadTimestamp + " }");

        if (!newEvents.isEmpty()) {
            List<String> iconTypes = Stream.fromIterable(newEvents)
                                           .filter(HomeMapPage::hasIconType)
                                           .map(Event::getIconType)
                                           .collect(Collectors.toList());
            // Icon types are reversed before queuing, so the first of the taken events plays last,
            // and latestEvent moves to that first event.
            Collections.reverse(iconTypes);
            latestEvent = newEvents.get(0);
            // While a sequence is running, latestEvent still advances but these icons are not
            // queued.
            if (notifAnimating) return;

            pendingNotifIcons.addAll(iconTypes);
            String s = pendingNotifIcons.poll();
            Logger.debugWithTag(TAG, "Notifx", " - play notification animation: " + s);
            notifImageView.setVisibility(View.INVISIBLE);
            notifImageView.setImageResource(Event.getNotificationIcon(getContext(), s, false));
            notifAnimationView.setVisibility(View.VISIBLE);
            notifAnimationView.setAnimation(Event.getAnimationFile(s));
            notifAnimationView.playAnimation();
            notifAnimating = true;
        }
        else if (!notifAnimating) {
            invalidateNotificationButton();
        }
    }

    private static boolean isNewerThan(long timestamp, Event event) {
        return event.createdAt > timestamp;
    }

    private static boolean hasIconType(Event event) {
        return !TextUtils.isEmpty(event.getIconType());
    }

    private void startQueryCampaigns(boolean immediate) {
        long delta = System.currentTimeMillis() - lastCampaignQueryTime;
        Logger.debug(TAG, "startQueryCampaigns..." + immediate + ", " + delta);
        // Queries are scheduled only with location permission and a location not flagged
        // suspicious; any pending query is removed first, so only one is pending at a time.
        if(!LocationService.getInstance(getContext()).isSuspicious()
           && LocationService.hasLocationPermission(getContext())) {
            removeFromHandler(campaignQueryTask);

            // The query is posted now when over 3 minutes have passed, or when immediate and at
            // least 1 second has passed; for example, delta 200000 or (immediate, delta 5000)
            // posts now, while (immediate, delta 500) goes to the delayed branch.
            if(delta > 180000L || (immediate && delta >= 1000L)) {
                Logger.debug(TAG, "startQueryCampaigns: 0");
                postToHandler(campaignQueryTask);
            }
            else {
                Logger.debug(TAG, "startQueryCampaigns: " + delta);
                postToHandlerDelayed(campaignQueryTask, delta);
            }
        }
    }

    private void queryNearbyCampaigns() {
        Logger.debug(TAG, "queryNearbyCampaignsTask ... " + isMapReady());
        // Nothing is queried or rescheduled until the map is ready; a later start call has to
        // schedule it again.
        if (!isMapReady()) return;

        // The start time is recorded before the request, so startQueryCampaigns measures from when
        // the query began.
        lastCampaignQueryTime = System.currentTimeMillis();
        fetchNearbyCampaigns(LocationService.getInstance(getContext()).getCurrentLatLng()).then(new ResponseHandler<List<GeoInfo>>() {

            @Override
            public void onResult(List<GeoInfo> geoInfos) {
                invalidateNearbyCampaigns();

                // On success the check-in button is recomputed from the refreshed list and the
                // next query runs in 3 minutes; on failure it waits 5 minutes.
                postToHandlerDelayed(campaignQueryTask, 180000L);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                postToHandlerDelayed(campaignQueryTask, 300000L);
            }
        });
    }

    private void stopQueryCampaigns() {
        Logger.debug(TAG, "stopQueryCampaigns...");
        removeFromHandler(campaignQueryTask);
    }

    private void loadUser() {
        ServiceManager.getInstance(getContext()).settings.loadUser(this::onUserLoaded);
    }

    private void onUserLoaded(final User loaded) {
        // A null user stops here, leaving badge, terms and tutorial untouched.
        if (loaded == null) return;

        runOnUiThread(this::updateSafeguardBadge);

        // The terms check and the check-in tutorial each run at most once per page instance,
        // guarded by their flags.
        if (!termsQueried) showTermsChangedIfNeeded(loaded);

        if (!checkInRecordChecked) {
            checkInRecordChecked = true;

            // The tutorial flag is consumed, so the hint shows only the first time the preference
            // allows it.
            boolean showTutorial = MiscPrefs.getInstance(getContext()).consumeTutorial("checkin_record");
            if (showTutorial) runOnUiThread(this::showCheckInRecordHint);
        }
    }

    private void showCheckInRecordHint() {
        setCheckInRecordHintVisible(true);
    }

    public void setCheckInRecordHintVisible(boolean visible) {
        // The hint is built and added to the activity's content frame only on the first show; a
        // hide before that does nothing.
        if (checkInRecordHint == null && visible) {
            checkInRecordHint = View.inflate(getContext(), R.layout.checkin_record_hint, null);
            checkInRecordHint.setOnClickListener(this::onRecordHintClick);
            // Bottom padding equals the upload button's height, so the hint sits above that
            // button.
            checkInRecordHint.setPadding(0, 0, 0, uploadView.getHeight());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((TalratoActivity) getActivity()).getContentFrame().addView(checkInRecordHint, lp);

            View top = ((ViewGroup)checkInRecordHint).getChildAt(0);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)top.getLayoutParams();
            mlp.leftMargin = mlp.rightMargin = ViewUtils.dpToPixels(76.0F);
            top.setLayoutParams(mlp);
        }

        if (checkInRecordHint != null) {
            checkInRecordHint.clearAnimation();
            // Each call cancels any running animation and fades to full or zero alpha over 300 ms;
            // a hide detaches the view when the fade ends.
            checkInRecordHint.animate().alpha(visible ? 1.0F : 0.0F)
                           .setDuration(300)
                           .setInterpolator(visible ? new DecelerateInterpolator() : new AccelerateInterpolator())
                           .setListener(new Animator.AnimatorListener() {
                               @Override public void onAnimationStart(Animator animation) {}
                               @Override public void onAnimationEnd(Animator animation) {
                                   if (!visible) ViewUtils.detachView(checkInRecordHint);
                               }
                               @Override public void onAnimationCancel(Animator animation) {}
                               @Override public void onAnimationRepeat(Animator animation) {}
                           });
        }
    }

    private void onRecordHintClick(View view) {
        setCheckInRecordHintVisible(false);
    }

    /**
     * Returned by isPoiSelectionEnabled; true at start, off after the first camera move and after
     * the cloud animation, on only during a feed upload window.
     */
    private boolean uploadEnabled = true;

    public void showUploadButton() {
        uploadView.setVisibility(View.VISIBLE);
    }

    public void hideUploadButton() {
        uploadView.setVisibility(View.GONE);
    }

    @Override
    public boolean isPoiSelectionEnabled() {
        return uploadEnabled;
    }

    @Override
    public void clearGeoInfo() {
        super.clearGeoInfo();

        // When geo info closes, the upload button and the notification, profile and check-in
        // groups come back. openGeoInfo hides them again.
        showUploadButton();

        ((ViewGroup)notifImageView.getParent()).setVisibility(View.VISIBLE);
        ((ViewGroup)profileImageView.getParent()).setVisibility(View.VISIBLE);
        ((ViewGroup)checkInImageView.getParent()).setVisibility(View.VISIBLE);

        // The location button stays hidden while the filter panel is shown and returns otherwise.
        if (mapFilter != null && mapFilter.isShown()) hideMyLocationButton(false);
        else showMyLocationButton(true);
    }

    @Override
    public void openGeoInfo(GeoInfo geoInfo, boolean showPopIn) {
        super.openGeoInfo(geoInfo, showPopIn);
        hideUploadButton();

        ((ViewGroup)notifImageView.getParent()).setVisibility(View.GONE);
        ((ViewGroup)profileImageView.getParent()).setVisibility(View.GONE);
        ((ViewGroup)checkInImageView.getParent()).setVisibility(View.GONE);
    }

    private void updateSafeguardBadge() {
        // The badge shows when payment has failed or the account needs safeguarding, and is hidden
        // otherwise.
        if (ServiceManager.getInstance(getContext()).settings.isPaymentFailed()
            || AccountStore.getCurrentUser().profile.account.needSafegaurd()) {
            if (safeguardBadge == null) {
                safeguardBadge = new ImageView(getContext());
                safeguardBadge.setImageResource(R.drawable.alert_icon_dm);
                safeguardBadge.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils
                                                       .dpToPixels(24.0F),
                                                       ViewUtils.dpToPixels(24.0F)));
                ViewGroup container = (ViewGroup)profileImageView.getParent();
                // With a dot present the badge goes right after it; otherwise index -1 appends it
                // at the end of the container.
                int index = highlightDot != null ? container.indexOfChild(highlightDot) + 1 : -1;
                container.addView(safeguardBadge, index);
                ViewUtils.setMargins(safeguardBadge, ViewUtils.dpToPixels(10.0F),
                                     ViewUtils.dpToPixels(4.0F), 0, 0);
            }
            safeguardBadge.setVisibility(View.VISIBLE);
        }
        else if (safeguardBadge != null) safeguardBadge.setVisibility(View.GONE);
    }

    private void updateUnreadDot() {
        if(!ServiceManager.getInstance(getContext()).messages.hasUnreadConversations()) {
            if(highlightDot != null) {
                highlightDot.setVisibility(View.GONE);
            }
        }
        else {
            // The dot is created on the first unread conversation, pinned to the profile image's
            // top-start corner with small margins.
            if(highlightDot == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewUtils.dpToPixels(8.0F), ViewUtils.dpToPixels(8.0F));
                lp.addRule(RelativeLayout.ALIGN_START, profileImageView.getId());
                lp.addRule(RelativeLayout.ALIGN_TOP, profileImageView.getId());

                highlightDot = new ImageView(getContext());
                highlightDot.setBackgroundResource(R.drawable.highlight_dot);
                highlightDot.setLayoutParams(lp);

                ((ViewGroup) profileImageView.getParent()).addView(highlightDot);
                ViewUtils.setMargins(highlightDot, ViewUtils.dpToPixels(8.0F), ViewUtils.dpToPixels(12.0F), 0, 0);
            }

            // The dot is hidden whenever the safeguard badge is visible, so the two never show
            // together.
            boolean hidden = safeguardBadge != null && safeguardBadge.getVisibility() == View.VISIBLE;
            highlightDot.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    private void showTermsChangedIfNeeded(User user) {
        // Flag is set before the request, so a slow or failing response does not trigger a second
        // query.
        termsQueried = true;

        AccountApi.getTerms().then(new ResponseHandler<JSONObject>() {
            @Override
            public void onResult(JSONObject terms) {
                // For a biz user the bt object's "s" value is compared with its "u" value,
                // otherwise ut's; equal values mean nothing changes and no dialog is shown.
                JSONObject utJson = terms.optJSONObject("ut");
                String ut = utJson.optString("s");
                JSONObject btJson = terms.optJSONObject("bt");
                String bt = btJson.optString("s");
                Pair<String, String> pair = new Pair<>(ut, bt);

                if (user.isBiz) {
                    if (TextUtils.equals(bt, btJson.optString("u"))) return;
                }
                else {
                    if (TextUtils.equals(ut, utJson.optString("u"))) return;
                }
                // Agreeing sends ut's "s" value, plus bt's "s" value only for biz users, else an
                // empty string.
                postTermsDialog(() -> updateTerms(pair, user));
            }

            private static void updateTerms(Pair<String, String> pair, User user) {
                AccountApi.updateTerms(pair.first, user.isBiz ? pair.second : "");
            }

            void postTermsDialog(final Action action) {
                // The response handler may not run on the UI thread, so the dialog is built
                // through runOnUiThread.
                HomeMapPage.this.runOnUiThread(() -> showTermsDialog(user, action));
            }

            private void showTermsDialog(User user, final Action action) {
                RoundedAppDialog dialog = new RoundedAppDialog(HomeMapPage.this.getContext());
                dialog.setTitle(user.isBiz ? R.string.biz_terms_changed : R.string.user_terms_changed);
                // The description template is filled with link string ids and bold styling,
                // choosing the biz or user variant from the user.
                dialog.setDescription(KeywordSpanBuilder.create(HomeMapPage.this.getContext())
                                           .withStringIds(() -> termsLinks(user))
                                           .withTemplateRes(user.isBiz ? R.string.review_biz_terms_changed : R.string.review_user_terms_changed)
                                           .withStyles(() -> boldSpanList())
                                           .build());
                dialog.setPositiveButton(R.string.agree, action);
                dialog.show();
            }

            private static List<Integer> termsLinks(User user) {
                return user.isBiz ? Arrays.asList(R.string.url_terms_of_service, R.string.url_biz_terms_of_service
                                                , R.string.url_privacy_policy, 0)
                                  : Arrays.asList(R.string.url_terms_of_service
                                                , R.string.url_privacy_policy, 0);
            }

            private static List<CharacterStyle> boldSpanList() {
                return Collections.<CharacterStyle>singletonList(new StyleSpan(Typeface.BOLD));
            }
        });
    }

    private void openDiscover() {
        // Does nothing while the map is null; otherwise Discover opens at the current target, zoom
        // and visible bounds.
        Optional2.ofNullable(getMap()).ifPresent(this::openDiscoverPage);
    }

    private void openDiscoverPage(GoogleMap map) {
        CameraPosition position = map.getCameraPosition();
        DiscoverPage.open(this, position.target, position.zoom, map.getProjection().getVisibleRegion().latLngBounds);
    }

    private void openPaymentPage() {
        PaymentFragment payment = new PaymentFragment();
        payment.setCurrentTab(1);
        startFragment(payment);
    }

    public void launchStudio() {
        // Blocked posters see the dialog; everyone else triggers a launchStudio broadcast that
        // asks for the gallery.
        if (ServiceManager.getInstance(getContext()).settings.isPostingBlocked())
            CommonDialogs.createPostingBlockedDialog(getContext()).show();
        else
            sendLocalBroadcast(new Intent("com.talrato.moment.launchStudio").putExtra("open_gallery", true));
    }

    private void startCheckIn() {
        // Location permission is requested first. The check-in flow continues in
        // onCheckInLocationServiceReady.
        LocationService.checkPermissionAndStart(getActivity()
                                     , R.string.permission_location_rationale_title_2
                                     , R.string.permission_location_rationale_content_2
                                     , this::onCheckInLocationServiceReady);
    }

    @Override
    public void onLocationReady() {
        // The cloud animation starts only while its view is still attached; onCloudAnimationEnd
        // removes it, so later calls return early.
        if (cloudImageView == null || cloudImageView.getParent() == null) return;

        cloudImageView.setBackgroundColor(Color.TRANSPARENT);
        cloudImageView.setAnimationResource(R.raw.cloud_ani);

        ((android.support.rastermill.FrameSequenceDrawable) cloudImageView.getDrawable()).setOnFinishedListener(this::onCloudAnimationEnd);
    }

    private void onCloudAnimationEnd(android.support.rastermill.FrameSequenceDrawable frameSeq) {
        ((ViewGroup)cloudImageView.getParent()).removeView(cloudImageView);

        // POI selection is turned off once the cloud animation ends and the view is removed.
        uploadEnabled = false;
    }

    private void onCheckInLocationServiceReady(LocationService service) {
        // A null service means location could not be started, and check-in stops silently.
        if(service == null) return;

        // Waits up to 10 seconds for a location before opening the check-in record page.
        LocationService.getInstance(HomeMapPage.this.getContext())
                       .requestLocationWithTimeout(this::openCheckInRecordPage, 10_000L);
    }

    private void openCheckInRecordPage(LatLng location) {
        Logger.debug(TAG, "[openCheckInRecordPage] location: " + location + ", lastLocation: " + lastCheckInLocation);
        // Only the very same location object as the last fetch reuses the cached list; any other
        // value fetches again.
        if (location == lastCheckInLocation) {
            CheckInRecordPage.open(this, nearbyGeoInfos);
        }
        else {
            lastCheckInLocation = location;

            // A loading dialog covers the fetch; it is dismissed on success before the record page
            // opens, and on failure.
            runOnUiThread(this::showLoadingDialog);

            fetchNearbyCampaigns(location).then(new ResponseHandler<List<GeoInfo>>() {
               @Override
               public void onResult(List<GeoInfo> geoInfos) {
                   LoadingDialog.dismiss();
                   CheckInRecordPage.open(HomeMapPage.this, nearbyGeoInfos);

                   // The check-in button is recomputed from the list just fetched, as in the
                   // periodic query.
                   invalidateNearbyCampaigns();
               }

               @Override
               public void failWith(ResponseException e) {
                   super.failWith(e);
                   LoadingDialog.dismiss();
                   // Clearing the stored location after a failure makes the next check-in fetch
                   // again instead of reusing stale data.
                   lastCheckInLocation = null;
               }
            });
        }
    }

    private void showLoadingDialog() {
        LoadingDialog.show(getContext());
    }

    private ResponseHandler<List<GeoInfo>> fetchNearbyCampaigns(LatLng location) {
        // The request is made for the device's current location; the location argument is only
        // used by the caller's cache check.
        return Geo.fetchCurrentLocationGeoInfos(getContext(), "")
                     .then(new ResponseHandler<List<GeoInfo>>() {
            @Override
            public void onResult(List<GeoInfo> geoInfos) {
                Logger.debug(TAG, "received campaigns: " + geoInfos.size());

                // The shared list is replaced before complete2 passes the result on, so handlers
                // chained by callers read the new data.
                nearbyGeoInfos.clear();
                nearbyGeoInfos.addAll(geoInfos);

                complete2(geoInfos);
            }
        });
    }

    @Override
    public void onInitialLocation(LatLng position) {
        super.onInitialLocation(position);
        Logger.warn(TAG, "--- onMapNavigated ---");

        // The first navigation starts campaign polling immediately, subject to the one-second
        // check in startQueryCampaigns.
        startQueryCampaigns(true);
    }

    public void runOnReturn(final Action start) {
        // Defers work until resumed, then marks the page resumed and refreshes its visible state
        // before running the action.
        runWhenResumed(() -> onReturnedFromPresenter(start));
    }

    private void onReturnedFromPresenter(Action start) {
        setFragmentResumed(true);
        onFragmentVisible2();

        // A null action just refreshes the page.
        if(start != null) start.call();
    }
}
