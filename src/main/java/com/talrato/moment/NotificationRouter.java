/*
 * Holds the latest incoming intent and turns it into navigation once a top fragment is available.
 * routePendingIntent tries three handlers in order: a deep link chosen by URI host and path, a
 * referrer query starting "p=", then the action of a push notification. It stops at the first one
 * that reports the intent handled, and afterwards clears the pending intent whatever the result.
 * Several actions fetch data asynchronously and open the page from the callback on the UI thread.
 * Some branches open a page yet still return false.
 */
package com.talrato.moment;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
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
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.avatar.AvatarWardrobePage;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignDashboardPage;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.notification.EventPage;
import com.talrato.moment.ui.notification.NearbyPopInMapPage;
import com.talrato.moment.ui.notification.NotificationMapPage;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.model.LatLng;

import org.parceler.Parcels;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NotificationRouter {

    private static final String TAG = "a";

    /**
     * Only the latest intent is kept; a newer push replaces one that has not been routed yet.
     */
    private Intent pendingIntent;

    public void pushIntent(Intent intent) {
        Logger.warn(TAG, "push: " + CommonUtils.intentToString(intent));
        // A null intent leaves any earlier pending intent in place.
        if (intent != null) {
            pendingIntent = intent;
        }
    }

    public boolean routePendingIntent(LayerFragment topFragment) {
        Logger.warn(TAG, "process { top_fragment: " + topFragment + ", " + CommonUtils.intentToString(pendingIntent) + " }");
        // These early returns leave the pending intent set. With no top fragment yet, it can still
        // be routed on a later call.
        if (topFragment == null || pendingIntent == null || pendingIntent.getAction() == null) {
            return false;
        }

        boolean processed;
        Intent intent = pendingIntent;
        processed = handleDeepLink(intent, topFragment);
        if (!processed) {
            processed = handleReferrer(intent, topFragment);
        }
        if (!processed) {
            processed = handleGcmNotification(intent, topFragment);

            // The notification-open event is logged whenever the two URI handlers did not handle
            // the intent, whatever handleGcmNotification returned.
            if (intent.hasExtra("type")) {
                AnalyticsHelper.logEventWithLabel("notif", "open", intent.getStringExtra("type"));
            }
        }
        // Cleared even when nothing handled it, so each intent is tried only once.
        pendingIntent = null;
        return processed;
    }

    private boolean handleDeepLink(Intent intent, LayerFragment topFragment) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        // Drops the leading slash, so "/abc" gives "abc". An empty path gives "", and the method
        // returns false.
        String id = !TextUtils.isEmpty(uri.getPath()) ? uri.getPath().substring(1) : "";
        Logger.debug(TAG, "onHandleDeepLink { uri:" + uri + ", id: " + id + " }");
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String route = uri.getHost();
        // ntf/0/<id> and ntf/1/<id>: the host is "ntf", and the path holds the kind before the id.
        if ("ntf".equals(route) && uri.getPathSegments().size() == 2) {
            route = route + "/" + uri.getPathSegments().get(0);
            id = uri.getLastPathSegment();
        }
        switch (route) {
            case "pst": {
                FeedPostPage.openFeedById(topFragment, id);
                return true;
            }
            case "pfl": {
                ProfilePage.open(topFragment, new User(id));
                return true;
            }
            case "geo": {
                GeoInfoMapPage.openGeoPage(topFragment, id);
                return true;
            }
            case "ntf/0": {
                FeedPostPage.openFeedById(topFragment, id);
                return true;
            }
            case "ntf/1": {
                FeedPostPage.openFeedById(topFragment, id);
                return true;
            }
        }
        return false;
    }

    private boolean handleReferrer(Intent intent, LayerFragment topFragment) {
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        String query = uri.getQuery();
        Logger.debug(TAG, "onHandleReferrer:query: " + query);
        // Example: query "p=abc" opens post "abc". This runs only when the deep-link handler did
        // not handle the same URI.
        if (query != null && query.startsWith("p=")) {
            String id = query.substring(2);
            Logger.debug(TAG, "onHandleReferrer { uri:" + uri + ", id: " + id + " }");
            FeedPostPage.openFeedById(topFragment, id);
            return true;
        }
        return false;
    }

    private boolean handleGcmNotification(Intent intent, LayerFragment topFragment) {
        Logger.debug(TAG, "onHandleGcmNotification: " + CommonUtils.intentToString(intent));
        // Most cases unwrap the "data" extra with Parceler into the model type the target page
        // expects.
        switch(intent.getAction()) { // FCM action
            case "action_collection_post": {
                ShowroomInfo showroom = Parcels.unwrap(intent.getParcelableExtra("data"));
                openShowroomCollection(topFragment, showroom);
                return true;
            }
            case "action_message": {
                User sender = Parcels.unwrap(intent.getParcelableExtra("data"));
                MessagePage.openChat(topFragment, sender);
                return true;
            }
            case "action_post" : {
                Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                FeedPostPage.openFeed(topFragment, feed);
                return true;
            }
            case "action_comment" : {
                Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
                FeedPostPage.openFeedWithComment(topFragment, feed, result -> noOp(result));
                return true;
            }
            case "action_profile" : {
                // Without a "data" extra, the current user's own profile opens.
                User user = intent.hasExtra("data") ? (User) Parcels.unwrap(intent.getParcelableExtra("data")) : AccountStore.getCurrentUser();
                ProfilePage.open(topFragment, user);
                return true;
            }
            case "action_location_info" : {
                Event ev = Parcels.unwrap(intent.getParcelableExtra("data"));
                openEventGeo(topFragment, ev);
                return true;
            }
            case "action_location_post": {
                boolean showMap = intent.getBooleanExtra("show_map", false);
                Event ev = Parcels.unwrap(intent.getParcelableExtra("data"));
                openEventLocation(topFragment, showMap, ev);
                return true;
            }
            case "action_discover": {
                topFragment.sendLocalBroadcast(new Intent("open_discover_page")
                        .putExtra("position", (Parcelable) intent.getParcelableExtra("position"))
                        .putExtra("zoom", 14.5f));
                return true;
            }
            case "action_notif_map": {
                Event ev = Parcels.unwrap(intent.getParcelableExtra("data"));
                NotificationMapPage.open(topFragment, ev);
                return true;
            }
            case "action_hashtag": {
                String hashtag = intent.getStringExtra("data");
                LatLng latLng = intent.getParcelableExtra("position");
                openHashtagMap(topFragment, hashtag, latLng);
                return true;
            }
            case "action_journey": {
                User user = Parcels.unwrap(intent.getParcelableExtra("data"));
                openJourneyPage(topFragment, user);
                return true;
            }
            case "action_refund": {
                // From here on, each case opens something but still returns false, so the caller
                // reports the intent as unhandled.
                PaymentFragment.newInstance(topFragment, 1);
                return false;
            }
            case "action_campaign": {
                // Only business accounts get the campaign dashboard; other accounts get a
                // permission error dialog.
                boolean isBizUser = AccountStore.getCurrentUser().isBiz;
                if (isBizUser) {
                    CampaignDashboardPage.loadAndShow(topFragment, intent.getStringExtra("data"), 1);
                } else {
                    topFragment.showWidget(AppDialog.create2(topFragment.getContext()).setMessage(R.string.error_no_action_permission).enableDefaultButtons());
                }
                return false;
            }
            case "action_event": {
                EventPage.open(topFragment);
                return false;
            }
            case "action_nearby_popin": {
                NearbyPopInMapPage.openByCampaignId(topFragment, intent.getStringArrayListExtra("data"));
                return false;
            }
            case "action_new_outfit": {
                AnalyticsHelper.logEvent("NotifClick", "51");
                // The wardrobe opens 500 ms later through the fragment's handler.
                topFragment.postToHandlerDelayed(() -> openAvatarWardrobe(topFragment), 500L);
                return false;
            }
        }
        return false;
    }

    private static void openAvatarWardrobe(LayerFragment topFragment) {
        AvatarWardrobePage.open(topFragment);
    }

    private void openEventGeo(LayerFragment topFragment, Event ev) {
        Page page = Page.of(1);
        // The result is either a GeoInfo or a list of feeds, and openResult branches on which one
        // arrived.
        Geo.fetchPostsPaged(ev.placeId, page).then(new ResponseHandler<Object>() {
            @Override
            public void onResult(Object geoOrFeeds) {
                topFragment.runOnUiThread(() -> openResult(geoOrFeeds, topFragment, ev));
            }

            private static void openResult(Object geoOrFeeds, LayerFragment topFragment, Event ev) {
                if (geoOrFeeds instanceof GeoInfo) {
                    GeoInfoMapPage.openInfoPage(topFragment, (GeoInfo) geoOrFeeds);
                } else {
                    List<Feed> feeds = (List<Feed>) geoOrFeeds;
                    // An empty feed list opens nothing.
                    if (feeds.isEmpty()) return;
                    Feed feed = feeds.get(0);
                    // Example: a newest post made 2 hours ago is later than now minus 3 hours, so
                    // the notification map opens; a post made 5 hours ago opens the location feed.
                    Calendar limit = Calendar.getInstance();
                    limit.add(Calendar.HOUR_OF_DAY, -3);
                    if (feed.source.createdAt > limit.getTimeInMillis()) {
                        NotificationMapPage.open(topFragment, ev);
                    } else {
                        FeedPostPage.openLocationFeed(topFragment, ev.placeId, feed);
                    }
                }
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                e.printStackTrace();
            }
        });
    }

    private void openEventLocation(LayerFragment topFragment, boolean showMap, Event ev) {
        Page page = Page.of(1);
        Geo.fetchPostsPaged(ev.placeId, page).then(new ResponseHandler<Object>() {
            @Override
            public void onResult(Object geoOrFeeds) {
                topFragment.runOnUiThread(() -> openResult(geoOrFeeds, showMap, topFragment, ev));
            }

            private static void openResult(Object geoOrFeeds, boolean showMap, LayerFragment topFragment, Event ev) {
                // showMap only matters when a GeoInfo comes back; with it off, a "not found"
                // dialog is shown instead.
                if (geoOrFeeds instanceof GeoInfo) {
                    if (showMap) {
                        GeoInfoMapPage.openInfoPage(topFragment, (GeoInfo) geoOrFeeds);
                    } else {
                        AppDialog.create2(topFragment.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons().showSafely();
                    }
                } else if (((List<Feed>) geoOrFeeds).isEmpty()) {
                    AppDialog.create2(topFragment.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons().showSafely();
                } else {
                    Feed feed = ((List<Feed>) geoOrFeeds).get(0);
                    // A post that FeedUtils.isSantaTag accepts opens its geo info page instead of
                    // the feed.
                    if (FeedUtils.isSantaTag(feed.source.id)) {
                        GeoInfoMapPage.openInfoPage(topFragment, feed.geo);
                    } else {
                        FeedPostPage.openLocationFeed(topFragment, ev.placeId, feed);
                    }
                }
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                e.printStackTrace();
            }
        });
    }

    private void openJourneyPage(LayerFragment topFragment, User user) {
        LatLng latlng = user.profile.place.position;
        Logger.debug(TAG, "openJourneyPage: " + latlng);

        // With a valid stored position the map opens at once; otherwise the newest post supplies
        // the place.
        if (LocationUtils.isValidLatLng(latlng)) {
            UserMapFragment.show(topFragment, user);
        } else {
            Page page = Page.of(1);
            Geo.fetchFeedsCounted(user.id, page).then(new ResponseHandler<List<Feed>>() {
                @Override
                public void onResult(List<Feed> feeds) {
                    if (feeds.isEmpty()) return;
                    Feed feed = feeds.get(0);
                    // Copies the newest post's id, time, caption and place into the user's profile
                    // before showing the map. With no posts, nothing opens.
                    user.profile.post.id = feed.source.id;
                    user.profile.post.createdAt = feed.source.createdAt;
                    user.profile.post.caption = feed.description;
                    user.profile.place = feed.geo.place;
                    UserMapFragment.show(topFragment, user);
                }

                @Override
                public void failWith(ResponseException e) {
                    e.printStackTrace();
                    // The dialog appears only when the failure carries an ErrorResponse; any other
                    // failure is only printed.
                    if (e.getPayload() instanceof ErrorResponse) {
                        topFragment.showWidget(AppDialog.create2(topFragment.getContext())
                                .setMessageFormat(R.string.no_videos_for_someone, new Object[]{user.uid}).enableDefaultButtons());
                    }
                }
            });
        }
    }

    private void openHashtagMap(LayerFragment topFragment, String hashtag, LatLng latLng) {
        PoiMapFragment.showPoiMap(topFragment, hashtag, latLng, null);
    }

    public void openShowroomCollection(LayerFragment topFragment, ShowroomInfo showroom) {
        // Shown before the fetch and dismissed on both the success and the failure path.
        com.talrato.moment.widget.LoadingDialog.show(topFragment.getContext());
        ProfileApi.getShowroomsByIds(Collections.singletonList(showroom)).then(new ResponseHandler<List<ShowroomInfo>>() {
            @Override
            public void onResult(List<ShowroomInfo> showrooms) {
                LoadingDialog.dismiss();
                // When no showroom comes back, a toast replaces the page.
                if (showrooms.isEmpty()) {
                    ToastUtils.showToast(topFragment.getContext(), R.string.collection_not_available);
                    return;
                }
                topFragment.runOnUiThread(() -> showInfo(showrooms.get(0)));
            }

            private void showInfo(ShowroomInfo showroom) {
                openPresenter(showroom);
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                topFragment.runOnUiThread(() -> showEmptyCollection(showroom, topFragment));
            }

            private static void showEmptyCollection(ShowroomInfo showroom, LayerFragment topFragment) {
                LoadingDialog.dismiss();
                // After a failure, the "not found" dialog appears only if the showroom has no
                // uploading posts.
                if (showroom.getUploadingPosts().size() == 0)
                    topFragment.showWidget(AppDialog.create2(topFragment.getContext()).setMessage(R.string.feed_not_found).enableDefaultButtons());
            }

            private void openPresenter(ShowroomInfo showroom) {
                // open showroom collection
                PostCubePresenter presenter = PostCubeLauncher.openWithShowroomInfos(
                        topFragment,
                        Collections.singletonList(showroom),
                        showroom);
                // Records in the presenter's arguments where it was opened from and which showroom
                // it belongs to.
                presenter.getArguments().putString("view_source", "event_saved_collection");
                presenter.getArguments().putParcelable("profile_showroom_source", Parcels.wrap(showroom));
                FeedUtils.openPresenterWithPages(topFragment, presenter, com.google.common.collect.Lists.newArrayList());
            }
        });
    }

    /**
     * The result of opening the feed with comments is ignored.
     */
    private static void noOp(Boolean success) {
    }
}
