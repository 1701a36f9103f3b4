/*
 * Shows a paged list of recommended users, each row with a follow button, an optional match-type
 * label and a grid of feed thumbnails. On view creation it checks the phone-state permission; once
 * granted it collects phone numbers, then enables the swipe container's load, whose listener calls
 * queryRecommends to fetch a page through recommendPagination. recommendCallback puts the first
 * page into a new section and later pages into that last section. A relationship broadcast,
 * received only between onStart and onStop, updates the follow state of matching rows, and a
 * follow tap in a row goes through the relationship manager and redraws on success.
 */
package com.talrato.moment.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.FriendRecommendApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.CountryUtils;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.PermissionHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedImageView;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.IconButton;
import com.talrato.moment.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The toolbar is turned off while building the view and titled on resume; the menu's next-step
 * item leaves the page the same way as the back key.
 */
public class RecommendFriendsPage extends LayerFragment {

    static final String TAG15 = RecommendFriendsPage.class.getSimpleName();

    /**
     * The same request object goes to hasPermission, requestPermission and
     * handlePermissionsResult, so all three use request code 0 for READ_PHONE_STATE.
     */
    private static final PermissionHelper.PermissionRequest PHONE_STATE_PERMISSION = new PermissionHelper.PermissionRequest(0, "android.permission.READ_PHONE_STATE");

    @BindView(R.id.swipe_container)
    AdaptedSwipeRefreshLayout mSwipeContainer;

    @BindView(R.id.listview)
    AdaptedRecyclerView mListView;
    public RecommendFriendsAdapter adapter;
    /**
     * Created with 10 and passed to every queryRecommends call; being final, one instance serves
     * all loads of this page.
     */
    private final Pagination<String> recommendPagination = new Pagination<>(10);

    @Override
    protected void setContentView2(ViewGroup contentView, Bundle savedInstanceState) {
        inflateView(R.layout.recommend_friends_page, contentView, false);
        setToolbarEnabled(false);

        // Starts with no sections or items; 7 grid columns on large screens and 3 otherwise, the
        // same counts onLayoutRotated uses in portrait.
        adapter = new RecommendFriendsAdapter(this, new ArrayList<>(), new ArrayList<>(), isLargeScreen() ? 7 : 3);

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The list gets a loading wrapper around the adapter, so the relationship receiver unwraps
        // it with getWrappedAdapter to reach the sections.
        mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter));

        // Pull-to-refresh and load-more stay off until enableLoading turns loading on after phone
        // numbers are collected.
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setLoadEnabled(false);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Starts the chain of permission, then phone numbers, then enableLoading; no
        // recommendations load before it completes.
        checkPhoneStatePermission();
    }

    @Override
    public void onLayoutRotated(boolean isPortrait) {
        super.onLayoutRotated(isPortrait);
        // Large screens use 7 columns in portrait and 8 in landscape, small screens always 3. Item
        // width is screen width / span, e.g. 1080 px / 3 = 360 px. The notify rebinds rows with
        // the new sizes.
        adapter.setSpanCount(ScreenUtil.getScreenWidth(), isLargeScreen() ? (isPortrait ? 7 : 8) : 3);
        adapter.notifyDataChanged();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().setTitle(R.string.recommend_friends).setBackEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Given the same request and the result codes, the helper decides whether to call
        // onPermissionGranted, which goes on to collect phone numbers.
        PermissionHelper.handlePermissionsResult(PHONE_STATE_PERMISSION, requestCode, grantResults, this::onPermissionGranted);
    }

    private void onPermissionGranted(Void v) {
        collectPhoneNumbers();
    }

    /**
     * The snackbar's OK action asks for the permission again; a grant comes back through
     * onRequestPermissionsResult.
     */
    private void retryPermissionRequest(View view) {
        if (PermissionHelper.requestPermission(getActivity(), PHONE_STATE_PERMISSION) == false) return;
    }

    private void collectPhoneNumbers() {
        // The result arrives in onPhoneNumbersCollected, which turns on the first load.
        CountryUtils.collectPhoneNumbers((Context) getActivity(), this::onPhoneNumbersCollected);
    }

    /**
     * phoneNumbers may be null; only its size is logged. The callback may arrive after detach, so
     * enableLoading is deferred through runWhenAdded.
     */
    private void onPhoneNumbersCollected(Map phoneNumbers) {
        Logger2.debug("XXX", "collectPhoneNumbers ... " + (phoneNumbers != null ? phoneNumbers.size() : 0));
        // The dialog is dismissed whatever the result, including a null map.
        LoadingDialog.dismiss();
        runWhenAdded(this::enableLoading);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so relationship changes broadcast while the
        // page is stopped are not applied to its rows.
        registerReceiver(updateReceiver, new String[]{"com.talrato.moment.UpdateRelationship"});
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfig.getInstance(getActivity()).save();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.next_step, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Only menu_next_step is handled here; any other item falls through to super.
        switch (item.getItemId()) {
            case R.id.menu_next_step:
                onBackPressed();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRotationFinished() {
        ((LayerFragmentActivity) getActivity()).updateLayers(false, true);
    }

    private void checkPhoneStatePermission() {
        // With the permission already held, loading proceeds at once; otherwise a request is made,
        // and if requestPermission returns false an indefinite snackbar offers to ask again.
        if (PermissionHelper.hasPermission(getContext(), PHONE_STATE_PERMISSION)) collectPhoneNumbers();
        else if (PermissionHelper.requestPermission(getActivity(), PHONE_STATE_PERMISSION) == false) {
            Snackbar.make(getContentView(), R.string.permission_read_phone_state_rotational, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, this::retryPermissionRequest).show();
        }
    }

    final void enableLoading() {
        // The listener is installed before load is enabled. The loading indicator turned on here
        // is turned off in onLoaded or onFailure.
        mSwipeContainer.setOnLoadListener(this::queryRecommends);
        mSwipeContainer.setLoadEnabled(true);
        mSwipeContainer.setLoading(true);
    }

    final void queryRecommends() {
        Logger2.debug("XXX", "queryRecommends ...");
        // Called by the swipe container's load listener; each call fetches one page described by
        // recommendPagination and reports to recommendCallback.
        FriendRecommendApi.queryRecommends(recommendPagination).execute(recommendCallback);
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless the fragment is added, since the handler reads
            // mListView.
            if (isAdded() == false) return;

            String action = intent.getAction();
            if ("com.talrato.moment.UpdateRelationship".equals(action)) {
                // Both extras are required; a missing relationship or user ends handling without
                // changes.
                Relationship relationship = (Relationship) intent.getSerializableExtra("type");
                User user = intent.getParcelableExtra("data");
                if (relationship == null || user == null) return;
                switch (relationship) {
                    case FOLLOWED:
                    case UNFOLLOWED:
                        // The list's adapter is the loading wrapper, so the sectioned adapter is
                        // taken from inside it.
                        RecommendFriendsAdapter adapter = (RecommendFriendsAdapter) ((AdaptedRecyclerView.LoadingAdapterWrapper)mListView.getAdapter()).getWrappedAdapter();
                        for (int section = 0, sectionSize = adapter.getSectionCount(); section < sectionSize; section++) {
                            for (int item = 0, itemSize = adapter.getItemCount(section); item < itemSize; item++) {
                                RecommendUser recommend = adapter.getItem(section, item);
                                // Rows match by User.equals; only isFollowing is copied from the
                                // broadcast user, and the break leaves that section's item loop
                                // after its first match.
                                if (user.equals(recommend.user)) {
                                    recommend.user.isFollowing = user.isFollowing;
                                    adapter.notifyDataChanged();
                                    break;
                                }
                            }
                        }

                        break;
                }
            }
        }
    };

    private final ApiCallback2<List<RecommendUser>> recommendCallback = new ApiCallback2<List<RecommendUser>>() {
        // False until the first page arrives: the first page creates the single section and sets
        // this, and every later page appends to the last section.
        private boolean added;
        @Override
        public void onSuccess(final List<RecommendUser> users) {
            // runWhenAdded defers the update until the fragment is added, and onLoaded checks
            // isAdded again before touching views.
            runWhenAdded(() -> onLoaded(users));
        }

        private void onLoaded(List users) {
            if (isAdded() == false) return;
            mSwipeContainer.setLoading(false);
            // E.g. first page of 10 users creates section 0 with them; on the second page
            // getSectionCount() - 1 = 0, so those users are appended to section 0 too.
            if (added) adapter.addItems(adapter.getSectionCount() - 1, users);
            else {
                adapter.addSection(getString(R.string.recommend_friends), users);
                added = true;
            }
        }

        @Override
        public void onFailure(ResponseException error) {
            // Failure turns off the loading indicator and shows a general error; nothing schedules
            // another load here.
            runWhenAdded(() -> {
                if (isAdded() == false) return;
                mSwipeContainer.setLoading(false);
                AlertBuilder.showError(getActivity());
            });
        }
    };

    /**
     * Sections are title strings and items are RecommendUser; spanCount sets the feed grid's
     * columns, and itemWidth, the thumbnail size, is assigned only by setSpanCount.
     */
    static class RecommendFriendsAdapter extends AdaptedRecyclerView.SectionedAdapter<String, RecommendUser, RecommendFriendsAdapter.HeaderViewHolder, RecommendFriendsAdapter.ViewHolder> {
        private int spanCount, itemWidth;

        public RecommendFriendsAdapter(Fragment fragment, List<String> sections, List<List<RecommendUser>> items, int spanCount) {
            super(fragment, sections, items);
            this.spanCount = spanCount;
        }

        private final View.OnClickListener headshotClickListener = this::openProfile;

        private void openProfile(View view) {
            // The headshot's tag holds the row's User, set in bindItem.
            ProfilePage.open((LayerFragment) getFragment(), (User) view.getTag());
        }

        final ResultCallback<Boolean> followCallback = this::onFollowResult;
        private void onFollowResult(Boolean succeeded) {
            LoadingDialog.dismiss();
            // runOnUiThread makes the redraw run on the UI thread whichever thread delivers the
            // result; the redraw lets the button show the new isFollowing.
            if (succeeded) ((Activity) getContext2()).runOnUiThread(this::notifyDataChanged);
            else AlertBuilder.showError(getContext2());
        }

        final View.OnClickListener actionClickListener = this::onFollowClick;
        private void onFollowClick(View view) {
            LoadingDialog.show(getContext2());
            User user = (User) view.getTag();
            // Toggles: a user already followed is sent UNFOLLOWED, otherwise FOLLOWED; the dialog
            // shown above is dismissed in onFollowResult.
            ServiceLocator.getInstance(getContext2()).relationshipManager.updateRelationship(user, user.isFollowing ? Relationship.UNFOLLOWED : Relationship.FOLLOWED, followCallback);
        }

        public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(inflate2(parent, R.layout.find_friends_listview_header));
        }

        public void bindHeader(HeaderViewHolder holder, int section) {
            String title = getSection(section);
            holder.text.setText(title);
            // An empty or null title hides the header text.
            holder.text.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(inflate2(parent, R.layout.recommend_friend));
            holder.headshot.setOnClickListener(headshotClickListener);
            // The span count set here is the one at creation; bindItem resets it so recycled rows
            // follow later setSpanCount changes.
            holder.listView.setLayoutManager(new GridLayoutManager(getContext2(), spanCount));
            return holder;
        }

        public void bindItem(ViewHolder holder, int section, int position) {
            RecommendUser recommendUser = getItem(section, position);
            User user = recommendUser.user;
            ImageLoader2.loadHeadshot(getContext2(), user.id, holder.headshot);
            holder.headshot.setTag(user);
            holder.badge.setVisibility(UserUtils.hasBadge(getContext2(), user) ? View.VISIBLE : View.GONE);
            holder.name.setText(user.name);

            String uid = UserUtils.getUidText(user);
            holder.uid.setText(uid);
            holder.uid.setVisibility(TextUtils.isEmpty(uid) ? View.GONE : View.VISIBLE);

            holder.action.setOnClickListener(actionClickListener);
            holder.action.setTag(user);
            ScreenUtil.updateRelationshipButton(holder.action, user);

            // A row with feeds gets a grid one thumbnail tall, e.g. width 1080 px and 3 spans
            // gives 360 px square images in a 360 px high grid; swapAdapter with true removes and
            // recycles the previous row's views.
            if (recommendUser.feeds.isEmpty() == false) {
                ViewGroup.LayoutParams params = holder.listView.getLayoutParams();
                params.height = itemWidth;
                holder.listView.setLayoutParams(params);
                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.swapAdapter(new FeedAdapter2(getFragment(), recommendUser.feeds, itemWidth), true);
                ((GridLayoutManager) holder.listView.getLayoutManager()).setSpanCount(spanCount);
            }
            // Rows without feeds hide the grid, since the branch above runs only when feeds exist.
            holder.listView.setVisibility(recommendUser.feeds.isEmpty() ? View.GONE : View.VISIBLE);
            String[] recommendTypes = getResources2().getStringArray(R.array.recommend_type);
            // matchType is 1-based into the recommend_type array: 1 picks index 0, and 0 or less
            // hides the label.
            if (recommendUser.matchType > 0) holder.type.setText(recommendTypes[recommendUser.matchType -1]);
            holder.type.setVisibility(recommendUser.matchType > 0 ? View.VISIBLE : View.GONE);
        }

        // RecyclerView's steps, through the section adapter, to the header and item steps above
        @Override
        public HeaderViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType) {
            return createHeaderViewHolder(parent, viewType);
        }

        @Override
        public void onBindSectionViewHolder(RecyclerView.ViewHolder holder, int section) {
            bindHeader((HeaderViewHolder) holder, section);
        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
            bindItem((ViewHolder) holder, section, position);
        }

        /**
         * Width is divided by the new span count, e.g. 2400 / 8 = 300 px; onLayoutRotated then
         * notifies the adapter so rows rebind at the new size.
         */
        public void setSpanCount(int width, int spanCount) {
            this.spanCount = spanCount;
            this.itemWidth = width / this.spanCount;
        }

        static class HeaderViewHolder extends AdaptedRecyclerView.ItemViewHolder {
            @BindView(R.id.find_friends_header_textview_name)
            TextView text;

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
            @BindView(R.id.imageview_icon)
            ImageView headshot;
            @BindView(R.id.user_imageview_badge)
            ImageView badge;
            @BindView(R.id.textview_name)
            TextView name;
            @BindView(R.id.textview_uid)
            TextView uid;
            @BindView(R.id.user_button_action)
            IconButton action;
            @BindView(R.id.listview)
            RecyclerView listView;
            @BindView(R.id.recommend_friend_textview_type)
            TextView type;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Grid of one user's feed thumbnails, each a square of feedSize pixels; tapping one opens
         * FeedsPage for the feed stored in its tag.
         */
        static class FeedAdapter2 extends AdaptedRecyclerView.ListAdapter<Feed, FeedAdapter2.FeedViewHolder> {
            private int feedSize;

            public FeedAdapter2(Fragment fragment, List<Feed> items, int feedSize) {
                super(fragment, items);
                this.feedSize = feedSize;
            }

            private final View.OnClickListener feedClickListener = this::openFeed;

            private void openFeed(View view) {
                FeedsPage.open((LayerFragment) getFragment(), (Feed) view.getTag());
            }

            public FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
                // A 2 dp margin on every side of each square image.
                int margin = ScreenUtil.dpToPx(2.0F);
                ImageView imageView = new AdaptedImageView(getContext2());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(feedSize, feedSize);
                params.setMargins(margin, margin, margin, margin);

                imageView.setLayoutParams(params);
                FeedViewHolder holder = new FeedViewHolder(imageView);
                holder.itemView.setOnClickListener(feedClickListener);
                return holder;
            }

            public void bindFeed(FeedViewHolder holder, int position) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // The size is reapplied on each bind so every holder shows a feedSize square.
                params.width = params.height = feedSize;
                holder.itemView.setLayoutParams(params);

                Feed feed = get2(position);
                // The thumbnail is loaded by the feed's attachment id, and the feed goes into the
                // tag for the click listener.
                ImageLoader2.loadThumbnail(getContext2(), feed.source.attachment.id, (ImageView) holder.itemView);
                holder.itemView.setTag(feed);
            }

            /**
             * Clearing the bitmap on recycle keeps a reused view from showing the previous feed's
             * image.
             */
            public void recycleFeed(FeedViewHolder holder) {
                ((ImageView) holder.itemView).setImageBitmap(null);
            }

            // RecyclerView's steps, to the feed steps above
            @Override
            public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createFeedViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(FeedViewHolder holder, int position) {
                bindFeed(holder, position);
            }

            @Override
            public void onViewRecycled(FeedViewHolder holder) {
                recycleFeed(holder);
            }

            static class FeedViewHolder extends AdaptedRecyclerView.ItemViewHolder {
                public FeedViewHolder(View itemView) {
                    super(itemView);
                }
            }
        }
    }
}
