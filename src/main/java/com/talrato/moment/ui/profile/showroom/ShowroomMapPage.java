/*
 * Shows a map of the places in one showroom collection, with a button that saves or unsaves the
 * collection for the viewer. The static show() entry point fetches the showroom's post, then
 * starts the page centred on that post's place. On creation the page draws the save button from
 * showroomInfo and wires its click. Save and unsave requests change showroomInfo and broadcast a
 * CollectionsChanged intent. The receiver registered in onAttach copies matching changes back and
 * redraws the button. Map tiles are filled from ProfileApi.getShowroomPostsOnMap, and tapping a
 * place opens a PostCubePresenter limited to this collection.
 */
package com.talrato.moment.ui.profile.showroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.map.MapDataLoader;
import com.talrato.moment.map.OverlayMapPage;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

public class ShowroomMapPage extends OverlayMapPage {

    private static final String TAG = ShowroomMapPage.class.getSimpleName();

    /**
     * Shows a loading dialog, then fetches the post whose id is showroomInfo.fPst.id. On success
     * it builds the page, sets user and showroomInfo directly on the instance rather than in the
     * arguments bundle, and starts it on the master's UI thread. On failure the loading dialog is
     * always dismissed.
     */
    public static void show(LayerFragment master, final User user, final ShowroomInfo showroomInfo) {
        AnalyticsHelper.logEvent("Collection", "MapView");

        LoadingDialog.show(master.getContext());
        PostApi.getPost(showroomInfo.fPst.id).then(new ResponseHandler<Feed>() {
            @Override
            public void onResult(Feed feed) {
                master.runOnUiThread(() -> {
                    LoadingDialog.dismiss();
                    ShowroomMapPage page = new ShowroomMapPage();
                    page.user = user;
                    page.showroomInfo = showroomInfo;

                    Bundle bundle = new Bundle();
                    // The start arguments hold the fetched post's place position and a zoom of
                    // 8.0. This needs feed.geo and its place to be non-null.
                    bundle.putParcelable("position", feed.geo.place.position);
                    bundle.putFloat("zoom", 8.0f);
                    master.startFragment(page, bundle);
                });
            }

            @Override
            public void fail(ResponseException e) {
                LoadingDialog.dismiss();
                // Only an ErrorResponse with code 30 shows the feed_not_found dialog. Any other
                // failure just closes the loading dialog and shows nothing.
                if (e.getPayload() instanceof ErrorResponse && (((ErrorResponse) e.getPayload()).code == 30)) {
                    master.runOnUiThread(() -> {
                        AppDialog.create(master.getContext())
                            .setMessage(R.string.feed_not_found)
                            .enableDefaultButtons()
                            .showSafely();
                    });
                }
            }

        });
    }

    @BindView(R.id.collection_button_layout) public RelativeLayout collectionButtonLayout;
    @BindView(R.id.save_icon) public ImageView saveIcon;
    @BindView(R.id.save_text) public TextView saveText;

    /**
     * Both are assigned by show() before the fragment starts, and both must be non-null by
     * onFragmentCreated. showroomInfo is changed in place by the save, unsave and broadcast paths.
     */
    private ShowroomInfo showroomInfo;
    private User user;
    /**
     * Created in onAttach and unregistered in onDetach.
     */
    private BroadcastReceiver collectionsReceiver;

    @Override
    public int getLayoutResId() {
        return R.layout.showroom_map_page;
    }

    /**
     * The order matters: the title and button drawing read showroomInfo and user, and the click
     * listener is attached only after the button state is drawn.
     */
    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        getActionBar().setTitle(showroomInfo.getSrmN());
        createRenderListener();
        scheduleLoader();
    }

    /**
     * Despite its name, this only draws the save button. It hides the button for the user's own
     * showroom and picks the saved or unsaved icon and text from showroomInfo.isSave. It is called
     * again by the receiver after a matching change.
     */
    private void createRenderListener() {
        collectionButtonLayout.setVisibility(user.isMe() ? View.GONE : View.VISIBLE);
        saveIcon.setImageResource(showroomInfo.isSave ? R.drawable.collection_saved_icon_32 : R.drawable.collection_save_icon_32);
        saveText.setText(showroomInfo.isSave ? R.string.saved_collection: R.string.save_collection);
    }

    /**
     * Only attaches the save button's click handler; nothing is loaded here.
     */
    private void scheduleLoader() {
        collectionButtonLayout.setOnClickListener(this::onCollectionButtonClick);
    }

    /**
     * An already saved collection goes through a confirmation dialog first, while saving happens
     * at once.
     */
    private void onCollectionButtonClick(View view) {
        exitNavigationMode();
        if (showroomInfo.isSave()) {
            confirmUnsave(showroomInfo);
        } else {
            saveCollection(showroomInfo);
        }
    }

    /**
     * Only result code 0 updates showroomInfo and broadcasts a "save" change, for example saveCnt
     * 4 becomes 5. Code -10 shows the maximum-reached dialog, and any other code does nothing. The
     * button is not redrawn here; it changes when the receiver gets the broadcast.
     */
    private void saveCollection(ShowroomInfo showroomInfo) {
        AnalyticsHelper.logEventWithLabel("Collection", "Save", "MapView");

        ProfileApi.saveCollection(showroomInfo).then(new ResponseHandler<Integer>() {
            @Override
            public void onResult(Integer code) {
                runOnUiThread(() -> {
                    if(code == 0) {
                        showroomInfo.isSave = true;
                        showroomInfo.saveCnt++;

                        LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
                            .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "save")
                            .putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(showroomInfo)));
                    } else if(code == -10) {
                        AppDialog.create(getContext())
                                .setMessage(R.string.saved_collection_reach_maximum)
                                .enableDefaultButtons()
                                .showSafely();
                    }
                });
            }
        });
    }

    /**
     * OK runs unsaveCollection with the clicked dialog, and Cancel only dismisses it.
     */
    private void confirmUnsave(ShowroomInfo showroomInfo) {
        showDialog(AppDialog.create(getContext())
                .setMessage(getString(R.string.collections_unsave_collection))
                .setPositiveButton(R.string.ok, (dialog, which) -> unsaveCollection(showroomInfo, dialog, which))
                .setNegativeButton(R.string.cancel, ShowroomMapPage::dismissDialog)
                .enableDefaultButtons());
    }

    /**
     * The dialog is dismissed straight after the request is sent, without waiting for the result.
     */
    private void unsaveCollection(ShowroomInfo showroomInfo, DialogInterface dialog, int which) {
        ProfileApi.unsaveCollection(showroomInfo).then(new BooleanHandler() {
            @Override
            public void onResult(boolean success) {
                // A failed unsave, or a page no longer added, leaves showroomInfo unchanged and
                // sends no broadcast.
                if(success && isAdded()) {
                    showroomInfo.isSave = false;
                    showroomInfo.saveCnt--;

                    runOnUiThread(this::sendUnsaveBroadcast);
                }
            }

            private void sendUnsaveBroadcast() {
                LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
                    .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "unsave")
                    .putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(showroomInfo)));
            }
        });

        dialog.dismiss();
    }

    /**
     * The my-location layer is turned on only when LocationService reports permission. A
     * SecurityException is caught and printed, so the map still works without it.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        try {
            if(LocationService.hasLocationPermission(getContext())) {
                map.setMyLocationEnabled(true);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader's queries return only this showroom's posts inside the requested bounds.
     */
    @Override
    public MapDataLoader createMapProvider() {
        return new MapDataLoader(this) {
            @Override
            public int getClusterThreshold() {
                return 1;
            }

            @Override
            public int getPoiLimit() {
                return 6;
            }

            @Override
            public int getAvatarLimit() {
                return 7;
            }

            @Override
            public void query(LatLngBounds bounds, ResultCallback<MapResult> callback) {
                Logger.debug(TAG, "onQueryTiles { user: " + user.id + ", showroomInfo.type: " + showroomInfo.type + ", showroomInfo.srmId: " + showroomInfo.srmId + " }");

                // For the viewer's own showroom, user is replaced with AccountStore's current user
                // before its id is used in the request.
                if (user.isMe()) {
                    user = AccountStore.getCurrentUser();
                }
                MapResult.MapResultBuilder builder = new MapResult.MapResultBuilder();
                final ResponseHandler<List<GeoInfo>> RH_QUERY_TILE = new ResponseHandler<List<GeoInfo>>() {
                    @Override
                    public void onResult(List<GeoInfo> values) {
                        // Each GeoInfo becomes one PointOfInterest. All of them are added as major
                        // points, and the callback is called once per query with the built result.
                        final List<PointOfInterest> pois = Stream.fromList(values).map(PointOfInterest::from).collect(Collectors.toList());
                        builder.addMajor(pois);
                        callback.accept(builder.build());
                    }
                };
                // load showroom
                ProfileApi.getShowroomPostsOnMap(user.id, bounds, showroomInfo.type, showroomInfo.srmId).then(RH_QUERY_TILE);
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Handles CollectionsChanged intents, including those sent by this page's own save and
        // unsave handlers.
        collectionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch(intent.getAction()) {
                    case "com.talrato.moment.CollectionsChanged":
                        ShowroomInfo newShowroomInfo = Parcels.unwrap(intent.getParcelableExtra("BUNDLE_KEY_COLLECTION"));

                        // Only an intent for a showroom equal to this one is applied. It copies
                        // isSave and saveCnt and redraws the button.
                        if(showroomInfo.equals(newShowroomInfo)) {
                            showroomInfo.isSave = newShowroomInfo.isSave;
                            showroomInfo.saveCnt = newShowroomInfo.saveCnt;

                            createRenderListener();
                        }
                        break;
                }
            }
        };
        registerReceiver(collectionsReceiver, new String[] {"com.talrato.moment.CollectionsChanged"});
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // onAttach always assigns the receiver before this point, so the check only guards a
        // detach without a matching attach.
        if(collectionsReceiver != null) {
            unregisterReceiver(collectionsReceiver);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public PostCubePresenter createPresenter(List<PointOfInterest> pointOfInterests) {
        // The list must not be empty: only the first point's place id is used, together with
        // showroomInfo.
        return PostCubeLauncher.openWithPlaceAndCollection(Lists.newArrayList(pointOfInterests.get(0).place.id), showroomInfo);
    }

    @Override
    public void loadPointOfInterest(PointOfInterest selectedGroup,
                              List<PointOfInterest> displayGroups,
                              ValueConsumer<GeoInfo> onDetailCallback,
                              ValueConsumer<PointOfInterest> onCloseCallback,
                              Action onLeftAnim,
                              Action onRightAnim) {
        // The presenter is built from displayGroups, and selectedGroup is not used. Closing the
        // presenter reports selectedPoi through onCloseCallback.
        final PostCubePresenter postCubePresenter = createPresenter(displayGroups);
        postCubePresenter.getArguments().putString("view_source", "poi_user");
        FeedUtils.openPresenter(this, postCubePresenter, () -> invokeCallback(onCloseCallback), onLeftAnim, onRightAnim);
    }

    /**
     * A null callback is skipped.
     */
    private void invokeCallback(ValueConsumer onCloseCallback) {
        if(onCloseCallback != null) {
            onCloseCallback.accept(selectedPoi);
        }
    }

    @Override
    public ResponseHandler<?> requestPlaceFeeds(PointOfInterest selectedPoi, Page<String> PP_FETCH_GEO) {
        return Geo.fetchShowroomFeeds(selectedPoi.place.id, showroomInfo);
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> postCubePresenter, String action, Bundle data) {
        Logger.logDebug("onClosePresenter [" + this + "] " + action);

        // For "poi_user" the presenter shrinks toward the centre of its view_rect argument after
        // the map mask is hidden. Any exception, such as a missing rect, falls back to the default
        // close handling.
        switch(action) {
            case "poi_user":
                try {
                    Rect viewRect = postCubePresenter.getArguments().getParcelable("view_rect");
                    hideMapMask();
                    postCubePresenter.dismissToPoint(this, viewRect.centerX(), viewRect.centerY());
                } catch(Exception e) {
                    super.onAction(postCubePresenter, action, data);
                }
                break;
            default:
                super.onAction(postCubePresenter, action, data);
        }
    }

}
