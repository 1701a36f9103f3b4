/*
 * Lists the places a user follows, loaded 30 at a time by offset, with each row showing its
 * distance from the device and the list led by a "show on map" header row. loadPage fills the
 * shared distances map and firstPosition, then hands each batch to the adapter on the UI thread.
 * Only the first batch gets the header: an empty GeoInfo that getItemViewType maps to type 0.
 * Tapping a place either loads its posts or opens the map page, and tapping the header opens the
 * map at the first loaded position. A local broadcast receiver, registered from attach to detach,
 * keeps each row's claim and follow state in sync.
 */
package com.talrato.moment.ui.profile.following;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.GeoFollowUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppRecyclerView.BaseListAdapter;
import com.talrato.moment.widget.AppRecyclerView.BaseViewHolder;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;
import com.google.maps.android.SphericalUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FollowingLocationsPage extends FollowingListFragment<GeoInfo, Integer> {

    private static final String TAG = "FollowingLocationsPage";

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Profile_FollowingLocations");
    }

    @Override
    public Page<Integer> createPaginator() {
        // Pages hold 30 items and advance through the "offset" key.
        return Page.ofKey(30, "offset");
    }

    @Override
    public BaseListAdapter<GeoInfo, ?> createAdapter() {
        LocationAdapter adapter;
        adapter = new LocationAdapter(this, Lists.newArrayList());
        // This only stores the listener. It must be set before any row is tapped, because
        // onItemClicked calls it without a null check.
        adapter.applyDiff(new LocationAdapter.ItemActionListener() {
            @Override public void viewPosts(GeoInfo info) {
                // The dialog stays up while the first page of the place's posts is fetched, and it
                // is dismissed in onResult.
                LoadingDialog.show(getContext());
                // Only page 1 is requested. The result is either a GeoInfo or a list of Feed, and
                // handleResult tells the two apart.
                Geo.fetchPostsPaged(info.place.id, Page.of(1)).then(new ResponseHandler<Object>() {
                    @Override public void onResult(Object data) {
                        LoadingDialog.dismiss();
                        // The rest of the handling opens pages, so it is posted to the UI thread.
                        runOnUiThread(() -> handleResult(data, info));
                    }

                    private void handleResult(Object data, GeoInfo info) {
                        // A GeoInfo result opens the map on that returned object rather than on
                        // the row that was tapped.
                        if (data instanceof GeoInfo) {
                            openMap((GeoInfo) data);
                        } else {
                            List<Feed> posts = (List<Feed>) data;
                            // An empty post list falls back to the map for the tapped place.
                            if (posts.isEmpty()) {
                                openMap(info);
                            } else {
                                // Only the first post is passed on, as a single page holding one
                                // item.
                                List<List<Feed>> pageList = Lists.newArrayList();
                                pageList.add(Lists.newArrayList(posts.get(0)));
                                PostCubePresenter<String, String> presenter = PostCubeLauncher
                                    .openWithPlaces(getNavigationParent(), Collections.singletonList(info.getId()), info.getId());
                                // The view_source argument is set before FeedUtils opens the
                                // presenter, so it is part of the arguments it starts with.
                                presenter.getArguments().putString("view_source", "profile_following");
                                FeedUtils.openPresenterWithPages(getNavigationParent(), presenter, pageList);
                            }
                        }
                    }
                });
            }

            @Override public void openMap(GeoInfo info) {
                // Always opens the map for the page's user field, together with the given GeoInfo.
                FollowingLocationsMapPage.openGeoInfoMap(getNavigationParent(), user, info);
            }
        });

        return adapter;
    }

    @Override
    protected void loadPage(User user, Page<Integer> paginator) {
        // The request uses this.user.id. The user parameter is used only to word the empty-state
        // message.
        UserApi.getFollowList(this.user.id, paginator).then(new ResponseHandler<List<GeoInfo>>() {
            @Override public void onResult(List<GeoInfo> data) {
                LocationAdapter adapter = (LocationAdapter) listView.getAdapter();
                // wasEmpty decides both the empty state and whether the header row is inserted, so
                // only the first batch gets a header.
                boolean wasEmpty = adapter.isItemsEmpty();
                // An empty later page falls into the else branch, adds no items and inserts no
                // header.
                if (data.isEmpty() && wasEmpty) {
                    runOnUiThread(() -> showEmptiness(user));
                } else {
                    // The device's current location is the origin for every distance in this
                    // batch.
                    LatLng cameraLocation = LocationService.getInstance(getContext()).getCurrentLatLng();
                    Stream.fromList(data).forEach(geoinfo -> {
                        LatLng location = geoinfo.getPosition();
                        // Set once, from the first item of the first non-empty batch, and kept for
                        // later batches.
                        if (firstPosition == null) {
                            firstPosition = location;
                        }
                        double distance = SphericalUtil.computeDistanceBetween(cameraLocation, location);
                        // SphericalUtil gives the distance in meters, which is cut down to an int
                        // before formatting. For example, 1234.7 m becomes 1234. Values are keyed
                        // by place id for onBindViewHolder.
                        adapter.distances.put(geoinfo.place.id, TextDecorator.formatDecimal((int) distance));
                    });
                    // Add first item as header/placeholder
                    if (wasEmpty) {
                        // The list from the response must be mutable here. This blank item becomes
                        // the view type 0 "show on map" header.
                        data.add(0, new GeoInfo());
                    }
                    runOnUiThread(() -> showItems(adapter, data));
                }
            }

            private void showEmptiness(User user) {
                swipeRefreshLayout.setLoading(false);
                String emptyMessage = UserUtils.isSelf(user)
                        ? getString(R.string.self_not_follow_locations)
                        : getString(R.string.someone_not_follow_locations, user.uid);
                showEmptyState(R.drawable.no_following_locations_pic_profile, R.string.follow_locations, emptyMessage);
            }

            private void showItems(LocationAdapter adapter, List<GeoInfo> data) {
                swipeRefreshLayout.setLoading(false);
                adapter.addItems(data);
            }

            @Override public void fail(ResponseException e) {
                Logger.logException(e);
                // A failure only logs and stops the spinner, and leaves the adapter's items
                // unchanged.
                runOnUiThread(() -> swipeRefreshLayout.setLoading(false));
            }
        });
    }

    public static class LocationAdapter extends BaseListAdapter<GeoInfo, BaseViewHolder> {
        /**
         * Synchronized because the response callback writes it before posting to the UI thread,
         * while binding reads it.
         */
        public final Map<String, String> distances = Collections.synchronizedMap(com.google.common.collect.Maps.<String, String>newHashMap());
        private ItemActionListener listener;

        public LocationAdapter(Fragment fragment, List<GeoInfo> items) {
            super(fragment, items);
        }

        @Override public int getItemViewType(int position) {
            // Rows with a place id are place rows (type 1), and the blank header row is type 0.
            return !TextUtils.isEmpty(getItem(position).place.id) ? 1 : 0;
        }

        @Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // The whole header row acts as a single "show on map" button.
                BaseViewHolder holder = new BaseViewHolder(createItemView(parent, R.layout.location_show_on_map_view));
                holder.setOnItemClickListener(this::onShowMapClicked);
                return holder;
            } else {
                LocationViewHolder holder = new LocationViewHolder(createItemView(parent, R.layout.profile_location_view));
                // The follow toggle reads its GeoInfo from the tag set in onBindViewHolder, not
                // from the row position.
                holder.collected.setOnClickListener(this::onCollectClicked);
                holder.setOnItemClickListener(this::onItemClicked);
                return holder;
            }
        }

        /**
         * The adapter's fragment must be a FollowingLocationsPage, or this cast throws.
         */
        private void onShowMapClicked(View view, int pos) {
            ((FollowingLocationsPage) getFragment()).shineOnPage();
        }

        private void onCollectClicked(View view) {
            GeoInfo tag = (GeoInfo) view.getTag();
            // view::setSelected is passed as the callback, so the outcome of the toggle sets the
            // icon's selected state.
            GeoFollowUtils.toggleGeoFollow((LayerFragment) getFragment(), tag, null, view::setSelected);
        }

        private void onItemClicked(View view, int position) {
            GeoInfo tag = getItem(position);
            // Places with a post go to the posts flow, and all others open straight on the map.
            if (tag.hasPost()) {
                listener.viewPosts(tag);
            } else {
                listener.openMap(tag);
            }
        }

        @Override public void onBindViewHolder(BaseViewHolder h, int position) {
            GeoInfo data = getItem(position);
            if (h instanceof LocationViewHolder) {
                LocationViewHolder holder = (LocationViewHolder) h;
                holder.name.setText(data.place.name);
                holder.address.setText(data.place.address);
                // The text is null when no distance was computed for this place id.
                holder.distance.setText(distances.get(data.place.id));
                holder.popinIcon.setVisibility(data.hasPopIn() ? View.VISIBLE : View.GONE);
                // A popIn type of "g" picks the gift mark, and anything else picks the pop-in
                // mark. The image is set even when the icon is hidden.
                holder.popinIcon.setImageResource("g".equals(data.popIn.type)
                        ? R.drawable.gift_mark_list_20
                        : R.drawable.popin_mark_list_20);
                holder.collected.setSelected(data.attr.isCollected);
                holder.collected.setTag(data);
                // Hide follow icon when the geotag is claimed by the current user
                if (data.isClaimed() && TextUtils.equals(data.biz.id, AccountStore.getCurrentUser().id)) {
                    // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                    holder.collected.setVisibility(View.INVISIBLE);
                } else {
                    holder.collected.setVisibility(View.VISIBLE);
                }
                // A sticker thumbnail and badge are shown only for a post whose id
                // FeedUtils.isSantaTag rejects. Other rows get the generic POI icon and no badge.
                if (data.hasPost() && !FeedUtils.isSantaTag(data.post.id)) {
                    FeedUtils.loadStickerThumbnail(getContext(), data.post.id, holder.icon);
                    holder.badge.setVisibility(View.VISIBLE);
                } else{
                    holder.icon.setImageResource(R.drawable.search_page_icon_poi);
                    holder.badge.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Only stores the listener that the item clicks use. The list itself is not changed here.
         */
        public void applyDiff(ItemActionListener listener) {
            this.listener = listener;
        }

        public interface ItemActionListener {
            void viewPosts(GeoInfo info);
            void openMap(GeoInfo info);
        }
    }

    static class LocationViewHolder extends BaseViewHolder {
        /**
         * These fields are filled and cleared by the generated ViewBinding class.
         */
        @BindView(R.id.imageview_icon) ImageView icon;
        @BindView(R.id.textview_name) TextView name;
        @BindView(R.id.textview_address) TextView address;
        @BindView(R.id.textview_distance) TextView distance;
        @BindView(R.id.icon_popin) ImageView popinIcon;
        @BindView(R.id.imageview_badge) ImageView badge;
        @BindView(R.id.imageview_collected) ImageView collected;

        public LocationViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Set by any claim broadcast and checked once in onDetach.
     */
    private boolean hasClaimed = false;
    /**
     * The position of the first loaded place, used as the map target when the header is tapped. It
     * stays null until a non-empty batch arrives.
     */
    private LatLng firstPosition;
	private final BroadcastReceiver geoInfoReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.GeoinfoClaimed": {
                    hasClaimed = true;
                    // The "data" extra carries the id of the claimed place.
                    String geoId = intent.getStringExtra("data");
                    LocationAdapter adapter = (LocationAdapter) listView.getAdapter();
                    for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
                        GeoInfo gi = adapter.getItem(i);
                        // Claims are matched with getId(), while collect events compare place.id.
                        if (gi.getId().equals(geoId)) {
                            // Setting the current user as biz makes onBindViewHolder hide the
                            // follow icon for this row once it is rebound.
                            gi.biz = AccountStore.getCurrentUser();
                            adapter.updateItem(gi);
                            // Only the first matching row is updated.
                            break;
                        }
                    }
                    break;
                }
                case "com.talrato.moment.GeoinfoCollected": {
                    String geoId = intent.getStringExtra("data");
                    boolean isFollowed = intent.getBooleanExtra("result", false);
                    LocationAdapter adapter = (LocationAdapter) listView.getAdapter();
                    for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
                        GeoInfo gi = adapter.getItem(i);
                        // In the collect case, the "data" extra is compared with place.id.
                        if (gi.place.id.equals(geoId)) {
                            gi.attr.isCollected = isFollowed;
                            // The follower count moves by one either way: for example, 10 becomes
                            // 11 on follow and 9 on unfollow.
                            gi.stats.followers += (isFollowed ? 1 : -1);
                            adapter.updateItem(gi);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the fragment's attached lifetime, and paired with the unregister in
        // onDetach.
        LocalBroadcasts.register(getContext(), geoInfoReceiver, "com.talrato.moment.GeoinfoClaimed", "com.talrato.moment.GeoinfoCollected");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The receiver is removed before the claim action is re-sent, so this page does not handle
        // its own broadcast.
        LocalBroadcasts.unregister(getContext(), geoInfoReceiver);
        if (hasClaimed) {
            // Re-sends the claimed action once, with no "data" extra, if any claim was seen while
            // the page was attached.
            LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.GeoinfoClaimed"));
        }
    }

    public void shineOnPage() {
        // The parent fragment must be a LayerFragment. firstPosition is passed as it stands, even
        // when still null.
        FollowingLocationsMapPage.openMap((LayerFragment) getParentFragment(), user, firstPosition);
    }

    @Override public int getLayoutResId() { return R.layout.profile_following_list_page; }
}
