/*
 * Shows notification events in a pull-to-refresh list and turns a tap on each event into a page to
 * open. onStart clears the adapter and calls refreshEvents, which gets the list from the events
 * service through ServiceManager and passes it back to the UI thread via dispatchRefresh; pulling
 * up calls onLoadMore, which adds the next batch through dispatchLoadMore. The adapter built in
 * onCreate carries an EventAdapter.ActionListener whose callbacks fetch place posts, showrooms or
 * user feeds from Geo and ProfileApi before opening map, feed, profile or store pages. A local
 * network-state broadcast switches loading more on or off, and hiding the page marks the first
 * event read.
 */
package com.talrato.moment.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.GeoInfoMapPage;
import com.talrato.moment.map.PoiMapFragment;
import com.talrato.moment.map.UserMapFragment;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.Event;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.AdsBuilderPage;
import com.talrato.moment.ui.biz.InsightsPage;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignDashboardPage;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.ui.common.RelationshipPage;
import com.talrato.moment.ui.common.ViewAllFramysPage;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.store.StorePage;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.WarningView;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements PostCubePresenter.ActionListener so that a cube opened from a saved collection can
 * report back through onAction.
 */
public class EventPage extends LayerFragment implements PostCubePresenter.ActionListener {
    private static final String TAG = EventPage.class.getSimpleName();

    @BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeContainer;
    @BindView(R.id.listview) RecyclerView listView;

    /**
     * Created in onCreate, before the view exists, so onFragmentCreated can attach it and every
     * later callback can read it; isAdapterEmpty and onFragmentInvisible assume it is non-null.
     */
    private AppRecyclerView.ListAdapter<Event, EventAdapter.BaseViewHolder> adapter;
    /**
     * Built in onFragmentCreated; its refresh checks isAdapterEmpty again, so each path that
     * changes the list or ends a load calls refresh afterward.
     */
    private WarningView emptyWarningView;

    public static void open(LayerFragment from) {
        from.startFragment(new EventPage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createEventAdapter();
    }

    @Override
    public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
        super.onFragmentCreated(rootView, savedInstanceState);
        setScreenName("Notif_Activity");

        // The warning view is tied to the root view and shows only while isAdapterEmpty returns
        // true.
        emptyWarningView = new WarningView(getContext())
                .setContent(R.drawable.no_activity_pic, R.string.no_activity, R.string.no_activity_desc)
                .setContainer(getRootView())
                .setVisibilityCondition(this::isAdapterEmpty);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);

        // Pulling down reloads from scratch through refreshEvents; pulling up at the end adds the
        // next batch through onLoadMore.
        swipeContainer.setOnRefreshListener(this::refreshEvents);
        swipeContainer.setOnLoadListener(this::onLoadMore);
    }

    private Boolean isAdapterEmpty() {
        return adapter.isItemsEmpty();
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.notification);
    }

    @Override
    public void onFragmentVisible2() {
        super.onFragmentVisible2();
        // when this page is shown, we should reset the events counter
        sendLocalBroadcast(new Intent("com.talrato.moment.ResetEventsCount"));
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Only the top item is passed to markRead; an empty list skips the call because there is
        // no item 0 to read.
        if (!adapter.isItemsEmpty()) ServiceManager.getInstance(getContext()).events.markRead(adapter.getItem(0));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so the receiver is registered only while the
        // fragment is attached.
        registerReceiver(networkStateReceiver, "com.talrato.moment.NetworkStateChanged");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the page starts from an empty list with the spinner on; refreshEvents
        // either stops it or lets the event callback do so.
        adapter.clearItems();
        swipeContainer.setRefreshing(true);
        refreshEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both listeners so the swipe layout keeps no method references back to this
        // destroyed page.
        swipeContainer.setOnRefreshListener(null);
        swipeContainer.setOnLoadListener(null);
    }

    /**
     * Builds the EventAdapter over an empty list with a listener whose callbacks each turn one
     * kind of tap into navigation, most of them opening another page with EventPage.this as the
     * origin.
     */
    public AppRecyclerView.ListAdapter<Event, EventAdapter.BaseViewHolder> createEventAdapter() {
        EventAdapter adapter = new EventAdapter(this, Lists.newArrayList());
        adapter.setListener(new EventAdapter.ActionListener() {

            @Override
            public void onEventSelected(Event event) {
                EventPage.this.onEventClicked(event);
            }

            @Override
            public void onPoiSelected(final Event event) {
                // Passing false means a place without a feed list shows a not-found dialog instead
                // of the map.
                handleEventFeed(event, false, feed -> openPoiFeed(event, feed));
            }

            // Splits by age against now minus three hours: at 15:00 the cutoff is 12:00, so a post
            // created at 13:00 opens NotificationMapPage and one from 11:00 opens the location
            // feed for event.placeId.
            private void openPoiFeed(Event event, Feed feed) {
                final Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -3);
                if (feed.source.createdAt > cal.getTimeInMillis()) {
                    // should be draw in the map
                    NotificationMapPage.open(EventPage.this, event);
                } else {
                    FeedPostPage.openLocationFeed(EventPage.this, event.placeId, feed);
                }
            }

            @Override
            public void onEventToggled(Event event, boolean show) {
                // The toggle value becomes handleEventFeed's action flag, so true opens the place
                // map when the place has no feed list.
                handleEventFeed(event, show, feed -> openPopinFeed(event, feed));
            }

            private void openPopinFeed(Event event, Feed result) {
                FeedPostPage.openLocationFeed(EventPage.this, event.placeId, result);
            }

            @Override
            public void onPoiPostsSelected(Event event) {
                // Stays up until the reply arrives; both onResult and failWith dismiss it.
                LoadingDialog.show(getContext());
                // Geo.fetchPostsPaged replies with either a GeoInfo or a List of Feed, so the
                // result is typed Object and sorted out in handlePoiResult.
                Geo.fetchPostsPaged(event.placeId, Page.of(1)).then(new ResponseHandler<Object>() {
                    @Override
                    public void onResult(Object result) {
                        LoadingDialog.dismiss();
                        runOnUiThread(() -> handlePoiResult(result, event));
                    }

                    private void handlePoiResult(Object result, Event event) {
                        // A GeoInfo result opens the place info map, an empty list shows a
                        // not-found dialog, and otherwise the first feed goes through the same
                        // three-hour age rule as openPoiFeed.
                        if (result instanceof GeoInfo) {
                            openMap((GeoInfo) result);
                        } else if (((List<Feed>) result).isEmpty()) {
                            AppDialog.create2(getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons().showSafely();
                        } else {
                            Feed first = ((List<Feed>) result).get(0);
                            final Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.HOUR_OF_DAY, -3);
                            if (first.source.createdAt > cal.getTimeInMillis()) {
                                // should be draw in the map
                                NotificationMapPage.open(EventPage.this, event);
                            } else {
                                FeedPostPage.openLocationFeed(EventPage.this, event.placeId, first);
                            }
                        }
                    }

                    @Override
                    public void failWith(ResponseException e) {
                        super.failWith(e);
                        LoadingDialog.dismiss();
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onCommentSelected(Event event) {
                final Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR_OF_DAY, -3);
                // Same three-hour cutoff, applied to the event's own post: recent posts are shown
                // on the map, and older ones open by id through openPostById without the comment
                // view.
                if (event.post.createdAt > cal.getTimeInMillis()) {
                    // should be draw in the map
                    NotificationMapPage.open(EventPage.this, event);
                } else {
                    openPostById(event.post.id, false);
                }
            }

            @Override
            public void onFollowersSelected(Event event) {
                // Uses only the first user of the event, together with the event position.
                openUserLocation(event.users.get(0), event.position);
            }

            @Override
            public void onTagSelected(Event event) {
                openPlaceMap(event);
            }

            @Override
            public void onLookingSelected(Event event) {
                openDiscoverPage(event.position);
            }

            @Override
            public void onDefaultSelected(Event event) {
                // Events without a specific handler show their argument text as a plain message.
                AppDialog.create2(getContext()).enableDefaultButtons().setMessage(event.argument).showSafely();
            }

            @Override
            public void onUserSelected(User user) {
                ProfilePage.open(EventPage.this, user);
            }

            @Override
            public void onPopinSelected(Event event, boolean open) {
                // open chooses openFeedWithComment when true and the plain feed otherwise.
                openPostById(event.post.id, open);
            }

            @Override
            public void onShowroomSelected(ShowroomInfo showroom) {
                LoadingDialog.show(getContext());
                // Sends a one-element list holding the tapped showroom; the reply's first entry is
                // what gets opened.
                ProfileApi.getShowroomsByIds(Collections.singletonList(showroom)).then(new ResponseHandler<List<ShowroomInfo>>() {
                    @Override
                    public void onResult(List<ShowroomInfo> result) {
                        LoadingDialog.dismiss();

                        // An empty reply means the collection is no longer available. Otherwise
                        // the showroom of the reply is opened.
                        if (result.isEmpty()) {
                            ToastUtils.showToast(getContext(), R.string.collection_not_available);
                        } else {
                            runOnUiThread(() -> showCollectionPosts(result.get(0)));
                        }
                    }

                    private void showCollectionPosts(ShowroomInfo showroomInfo) {
                        openCollection(showroomInfo);
                    }

                    @Override
                    public void failWith(ResponseException ex) {
                        super.failWith(ex);
                        runOnUiThread(() -> showCollectionUnavailable(showroom));
                    }

                    private void showCollectionUnavailable(ShowroomInfo showroom) {
                        LoadingDialog.dismiss();
                        // The not-found dialog appears only when the showroom has no uploading
                        // posts; with uploads pending, the failure only closes the loading dialog.
                        if (showroom.getUploadingPosts().size() == 0) {
                            showDialog(AppDialog.create2(getContext()).setMessage(R.string.feed_not_found)
                                    .enableDefaultButtons());
                        }
                    }

                    private void openCollection(ShowroomInfo showroom) {
                        PostCubePresenter cube = PostCubeLauncher.openWithShowroomInfos(EventPage.this, Collections.singletonList(showroom), showroom);
                        // Tags the cube with the same event_saved_collection value that onAction
                        // checks for.
                        cube.getArguments().putString("view_source", "event_saved_collection");
                        cube.getArguments().putParcelable("profile_showroom_source", Parcels.wrap(showroom));
                        FeedUtils.openPresenterWithPages(EventPage.this, cube, Lists.newArrayList());
                    }
                });
            }

            @Override
            public void onPopinBonusSelected(Event event) {
                // Opens the store on tab index 1.
                StorePage.showStoreTab(EventPage.this, 1);
            }

            @Override
            public void onPlacesSelected(List<Place> places) {
                // Only the place ids are passed on to the map page.
                List<String> ids = Stream.fromList(places).map(place -> place.id).collect(Collectors.toList());
                NearbyPopInMapPage.openByCampaignId(EventPage.this, ids);
            }

            @Override
            public void onRefundSelected(Event event) {
                // Only business accounts may open the campaign dashboard; any other user gets a
                // no-permission dialog.
                if (AccountStore.getCurrentUser().isBiz) {
                    CampaignDashboardPage.loadAndShow(EventPage.this, event.campaignId, 1);
                } else {
                    showDialog(AppDialog.create2(getContext())
                            .setMessage(R.string.error_no_action_permission)
                            .enableDefaultButtons());
                }
            }

            @Override
            public void onPointsSelected(Event event) {
                PaymentFragment.newInstance(EventPage.this, 1);
            }

            @Override
            public void onDismissed() {
                // Opens the terms-of-use URL in the in-app browser, titled with the terms-of-use
                // string.
                BrowserActivity.launchUrlWithTitle(getActivity(),
                        getString(R.string.url_terms_of_use),
                        getString(R.string.terms_of_use));
            }

            @Override
            public void onMegaphoneAction() {
                AdsBuilderPage.show(EventPage.this);
            }

            @Override
            public void onCampaignSelected(Event event) {
                // A fresh GeoInfo carrying only the place id is all the insights page receives.
                GeoInfo geo = new GeoInfo();
                geo.place.id = event.placeId;
                InsightsPage.openForPlace(EventPage.this, geo);
            }

            @Override
            public void onGiftSelected(Event event) {
                // this::loadPosts is handed over as the page loader, so ViewAllFramysPage pulls
                // each further page through it.
                ViewAllFramysPage.launch(EventPage.this, "GeoInfo_AllFramys", event.placeId, null, this::loadPosts);
            }

            private void loadPosts(String placeId, Page page, ValueConsumer<List<Feed>> listener) {
                Geo.fetchPostsPaged(placeId, page).then(new ResponseHandler<Object>() {
                    @Override
                    public void onResult(Object result) {
                        // A GeoInfo reply means the place has no feed list, so the listener gets
                        // an empty list, as it also does in failWith.
                        if (result instanceof GeoInfo) {
                            listener.accept(Lists.newArrayList());
                        } else {
                            List<Feed> feeds = (List) result;
                            Logger.debug(TAG, "getPosts:" + placeId + ":" + feeds.size());
                            // page.select receives the feeds plus a key function that returns each
                            // feed id.
                            page.select(feeds, feed -> ((Feed) feed).id);
                            listener.accept(feeds);
                        }
                    }

                    @Override
                    public void failWith(ResponseException ex) {
                        super.failWith(ex);
                        listener.accept(Lists.newArrayList());
                    }
                });
            }

            @Override
            public void onEventLongPressed(Event event) {
                // A long press asks for confirmation, and only the OK button runs deleteEvent.
                AppDialog.create2(getContext())
                        .setMessage(R.string.delete)
                        .setPositiveButton(R.string.ok, (dialog, which) -> deleteEvent(event, dialog, which))
                        .enableDefaultButtons().showSafely();
            }

            private void deleteEvent(Event event, DialogInterface dialog, int which) {
                // The service is told first, then the row is removed locally and the empty view
                // refreshed in case it was the last event.
                ServiceManager.getInstance(getContext()).events.dismissEvent(event);
                EventPage.this.adapter.removeItem(event);
                emptyWarningView.refresh();
            }
        });

        return adapter;
    }

    /**
     * Passes results from the events service's fetchEvents to listener; refreshEvents is the
     * caller.
     */
    void addEventsListener(ValueConsumer<List<Event>> listener) {
        ServiceManager.getInstance(getContext()).events.fetchEvents(listener);
    }

    /**
     * Passes results from the events service's loadMoreEvents to listener; onLoadMore is the
     * caller.
     */
    void removeEventsListener(ValueConsumer<List<Event>> listener) {
        ServiceManager.getInstance(getContext()).events.loadMoreEvents(listener);
    }

    private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is not added; the swipe container is
            // touched only when isAdded is true.
            if (!isAdded()) return;

            final String action = intent.getAction();
            switch (action) {
                case "com.talrato.moment.NetworkStateChanged":
                    // A missing extra counts as disconnected.
                    boolean connected = intent.getBooleanExtra("connected", false);
                    // when network is down, we don't allow load more
                    swipeContainer.setLoadEnabled(connected);
                    break;

                default:
                    // don't care
                    break;
            }
        }
    };

    private void refreshEvents() {
        // When offline, this stops the spinner started in onStart, updates the empty view and
        // shows the error toast without making any request.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            swipeContainer.setRefreshing(false);
            emptyWarningView.refresh();
            ToastUtils.showNoNetworkError(getContext());
        } else {
            addEventsListener(this::dispatchRefresh);
        }
    }

    private void dispatchRefresh(final List<Event> events) {
        // The adapter and views are changed only on the UI thread, so the results are posted
        // there.
        runOnUiThread(() -> applyRefreshedEvents(events));
    }

    private void applyRefreshedEvents(final List<Event> events) {
        Logger.debug(TAG, "queryNewEvents:" + events.size());
        // An empty reply leaves the current rows in place instead of wiping them; the spinner
        // stops either way.
        if (!events.isEmpty()) {
            adapter.clearItems();
            adapter.addItems(events);
        }
        swipeContainer.setRefreshing(false);
        emptyWarningView.refresh();
    }

    private void onLoadMore() {
        // When online this requests the next batch; when offline it ends the loading indicator at
        // once and toasts the error.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            removeEventsListener(this::dispatchLoadMore);
        } else {
            swipeContainer.setLoading(false);
            ToastUtils.showNoNetworkError(getContext());
        }
    }

    private void dispatchLoadMore(List<Event> newer) {
        runOnUiThread(() -> applyLoadedEvents(newer));
    }

    private void applyLoadedEvents(List<Event> newer) {
        // Adds without clearing, so each batch appends rows at the end.
        adapter.addItems(newer);
        swipeContainer.setLoading(false);
        emptyWarningView.refresh();
    }

    private void openMap(GeoInfo geo) {
        // The info map opens only when NetworkUtils.checkNetwork returns true.
        if (NetworkUtils.checkNetwork(getContext())) {
            GeoInfoMapPage.openInfoPage(this, geo);
        }
    }

    /**
     * @param event    handling event
     * @param action   if true open map when the place has no feed
     * @param listener receives the first feed of the place
     */
    private void handleEventFeed(final Event event, final boolean action, ValueConsumer<Feed> listener) {
        if (!NetworkUtils.checkNetwork(getContext())) {
            return;
        }

        // Requests page 1 of the place's posts; the reply is either a GeoInfo, meaning no feed
        // list, or a List of Feed.
        Geo.fetchPostsPaged(event.placeId, Page.of(1)).then(new ResponseHandler<Object>() {
            @Override
            public void onResult(Object result) {
                runOnUiThread(() -> handleFeedResult(result, action, listener));
            }

            private void handleFeedResult(Object result, boolean action, ValueConsumer<Feed> listener) {
                if (result instanceof GeoInfo) {
                    if (action) {
                        openMap((GeoInfo) result);
                    } else {
                        AppDialog.create2(getContext())
                                .setMessage(R.string.feed_not_found)
                                .enableDefaultButtons()
                                .showSafely();
                    }
                } else {
                    // The first feed decides: when FeedUtils.isSantaTag is true for its source id,
                    // the map of its geo opens; any other feed goes to listener.
                    Feed first = ((List<Feed>) result).get(0);
                    if (FeedUtils.isSantaTag(first.source.id)) {
                        // this is a Santa tag, we open the map
                        openMap(first.geo);
                    } else {
                        listener.accept(first);
                    }
                }
            }

            @Override
            public void failWith(ResponseException ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * p chooses the variant: true opens the feed with its comment view and false the plain feed;
     * nothing opens when checkNetwork fails.
     */
    public void openFeed(final Feed feed, boolean p) {
        if (NetworkUtils.checkNetwork(getContext())) {
            if (p) {
                FeedPostPage.openFeedWithComment(this, feed, null);
            } else {
                FeedPostPage.openFeed(this, feed);
            }
        }
    }

    private void openPostById(String postId, boolean p) {
        // Builds a Feed holding only the post id so openFeed can open a post known just by its id.
        final Feed feed = new Feed();
        feed.source.id = postId;
        openFeed(feed, p);
    }

    private void openUserLocation(final User follower, final LatLng position) {
        if (!NetworkUtils.checkNetwork(getContext())) {
            return;
        }

        // Fetches page 1 of the follower's feeds and copies the first entry's place, post id and
        // creation time into the follower's profile before showing the user map.
        Geo.fetchFeedsCounted(follower.id, Page.of(1)).then(new ResponseHandler<List<Feed>>() {
            @Override
            public void onResult(List<Feed> result) {
                follower.profile.place = result.get(0).geo.place;
                follower.profile.post.id = result.get(0).source.id;
                follower.profile.post.createdAt = result.get(0).source.createdAt;

                UserMapFragment.show(EventPage.this, follower);
            }

            @Override
            public void failWith(ResponseException e) {
                e.printStackTrace();
                // Only an ErrorResponse payload shows the no-videos dialog naming follower.uid;
                // other failures are only printed.
                if (e.getPayload() instanceof ErrorResponse) {
                    showDialog(AppDialog.create2(getContext())
                            .setMessageFormat(R.string.no_videos_for_someone, follower.uid)
                            .enableDefaultButtons());
                }
            }
        });
    }

    private void openPlaceMap(final Event event) {
        PoiMapFragment.showPoiMap(this, event.argument, event.position, null);
    }

    private void openDiscoverPage(LatLng position) {
        if (!NetworkUtils.checkNetwork(getContext())) return;

        // switch to discover page
        sendLocalBroadcast(new Intent("open_discover_page")
                .putExtra("position", position)
                .putExtra("zoom", 14.5F));
    }

    private void onEventClicked(Event event) {
        // A single user opens that profile directly; with several users the category picks a list
        // page, titled framyers for SOMEONE_JOIN and followers for SOMEONE_FOLLOW.
        if (event.users.size() == 1) {
            ProfilePage.open(this, event.users.get(0));
            return;
        }

        switch (event.category) {
            case SOMEONE_JOIN:
                RelationshipPage.open(this, "Notif_Followers", R.string.framyers, event.users);
                break;
            case SOMEONE_FOLLOW:
                RelationshipPage.open(this, "Notif_Followers", R.string.followers, event.users);
                break;
            default:
                // don't care
                break;
        }
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> cube, String action, Bundle arguments) {
        // Only the event_saved_collection action dismisses the cube back to this page's view.
        if ("event_saved_collection".equals(action)) {
            cube.dismissToView(this, getView());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.event_page;
    }
}
