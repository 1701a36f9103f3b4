/*
 * Map page showing one user's posts, opened through show at the user's profile position with a
 * zoom of 11. Map data comes from the UserTileProvider built in createMapProvider. Clicking an
 * avatar marker fetches that user's feeds at the avatar's place and opens them in a post presenter
 * tagged "poi_user". Choosing a point of interest opens a presenter over the points' place ids
 * tagged "poi". onAction uses that tag to decide how the presenter closes.
 */
package com.talrato.moment.map;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.LocationUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.avatar.AvatarVideoView;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class UserMapFragment extends OverlayMapPage {
    static final String TAG = "c";
    User user;

    public static void show(LayerFragment host, User user) {
        Logger.debug(TAG, "show: " + user);
        LatLng position = user.profile.place.position;
        // A user without a valid profile position gets a dialog naming their uid instead of a map
        // page.
        if (!LocationUtils.isValidLatLng(position)) {
            host.showDialog(AppDialog.create2(host.getContext())
                .setMessageFormat(R.string.no_videos_for_someone, new Object[]{user.uid})
                .enableDefaultButtons());
        } else {
            UserMapFragment fragment = new UserMapFragment();
            // The user is set directly on the new instance rather than put into the arguments.
            // onFragmentCreated and the tile provider read it from this field.
            fragment.user = user;
            Bundle args = new Bundle();
            args.putParcelable("position", position);
            args.putFloat("zoom", 11.0F);
            host.startFragment(fragment, args);
        }
    }

    @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Profile_Journey");

        getActionBar().setTitle(user.uid);
    }

    @Override public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        super.onMapReady(map);

        try {
            // map.setMyLocationEnabled(true) is called only when location permission is held. A SecurityException
            // from it is only printed.
            if (LocationService.hasLocationPermission(getContext())) map.setMyLocationEnabled(true);
        }
        catch(SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override public MapDataLoader createMapProvider() { return new UserTileProvider(this, this); }

    @Override protected void onAvatarMarkerClicked(AvatarVideoView avatarView, boolean clicked) {
        // The loading flag makes repeated clicks on the same avatar do nothing until the flag is
        // cleared again.
        if (avatarView == null || avatarView.isLoading()) return;

        avatarView.setLoading(true);
        AvatarGeo avatarGeo = avatarView.getAvatarGeo();

        User avatarUser = avatarGeo.user;
        Feed feed = new Feed();
        // This feed carries only the avatar's post id. It is handed to the presenter as the
        // current feed among the fetched ones.
        feed.id = avatarView.getAvatarGeo().post.id;

        Logger.logDebug("[onAvatarClick] user -> " + avatarUser.id);

        avatarView.playExpandAnimation();
        Geo.fetchFeedsDefault(avatarUser.id, avatarGeo.place.id).then(new ResponseHandler<List<Feed>>() {
            @Override public void onResult(List<Feed> res) {
                // Opening the presenter and animating the view are posted through runOnUiThread so
                // they run on the main thread.
                runOnUiThread((Runnable) () -> openAvatarFeed(avatarView, feed, res, avatarUser));
            }

            private void openAvatarFeed(AvatarVideoView view, Feed feed, List<Feed> res, User user) {
                view.playShrinkAnimation();
                Logger.logDebug("[onAvatarClick] current feed -> " + feed.id);
                Stream.fromList(res).forEach(feed1 -> logFeed(feed1));

                // The avatar's on-screen rectangle is stored in the presenter's arguments as
                // view_rect. onAction reads it back for the "poi_user" source to dismiss toward
                // its centre.
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                PostCubePresenter presenter = PostCubeLauncher.createUserPostsFragment(UserMapFragment.this, user, res, feed);
                Logger.logDebug("presenter is null ? " + (presenter == null));
                presenter.getArguments().putString("view_source", "poi_user");
                presenter.getArguments().putParcelable("view_rect", rect);
                FeedUtils.openPresenter(getTopFragment(), presenter, null, null, null);
                // Loading is cleared 500 ms after the presenter opens, so a new click on this
                // avatar is accepted only after that delay.
                postToHandlerDelayed(() -> clearLoading(view), 500L);
            }

            private void logFeed(Feed f) {
                Logger.logDebug("[onAvatarClick] " + f.id);
            }

            private void clearLoading(AvatarVideoView view) {
                view.setLoading(false);
            }

            // On failure the expand animation is reversed and loading is cleared at once, so the
            // avatar can be clicked again.
            @Override public void failWith(ResponseException exception) {
                super.failWith(exception);
                avatarView.playShrinkAnimation();
                clearLoading(avatarView);
            }
        });

        AnalyticsHelper.logEvent("HomeMapAvatar", "Viewvideo");
    }

    private static String placeId(PointOfInterest p) { return p.place.id; }

    @Override public PostCubePresenter createPresenter(List<PointOfInterest> items) {
        // Each point is reduced to its place id, so the presenter gets one id per point in the
        // order of items, duplicates included.
        List<String> placeIds = Stream.fromList(items).map(UserMapFragment::placeId).collect(Collectors.toList());
        return PostCubeLauncher.openWithUser(this, user, placeIds);
    }

    @Override public void loadPointOfInterest(PointOfInterest poi, List<PointOfInterest> items, ValueConsumer<GeoInfo> geoInfoValueConsumer, ValueConsumer<PointOfInterest> poiValueConsumer, Action onOpened, Action onClosed) {
        PostCubePresenter presenter = createPresenter(items);
        presenter.getArguments().putString("view_source", "poi");
        // The callback hands the inherited selectedPoi to poiValueConsumer when one is given. A
        // null consumer makes it do nothing.
        FeedUtils.openPresenter(this, presenter, () -> deliverResult(poiValueConsumer), onOpened, onClosed);
    }

    private void deliverResult(ValueConsumer<PointOfInterest> poiValueConsumer) {
        if (poiValueConsumer != null) poiValueConsumer.accept(selectedPoi);
    }

    @Override public void onAction(PostCubePresenter<?, ?> presenter, String source, Bundle result) {
        Logger.logDebug("onClosePresenter [" + this + "] " + source);
        switch(source) {
        case "poi_user": {
            Rect rect = presenter.getArguments().getParcelable("view_rect");
            hideMapMask();
            // The presenter shrinks back to the centre of the avatar rectangle stored when it was
            // opened. Other sources use the parent's handling.
            presenter.dismissToPoint(this, rect.centerX(), rect.centerY());
            break;
        }
        default:
            super.onAction(presenter, source, result);
            break;
        }
    }

    @Override public boolean isPreviewVisible() { return false; }
}
