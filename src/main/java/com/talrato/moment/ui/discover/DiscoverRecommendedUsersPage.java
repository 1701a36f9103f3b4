/*
 * Fragment page that lists recommended users in a RecyclerView, fetched from FriendRecommendApi in
 * pages of 25, or 50 on large screens. setContentView2 builds the list and adapter and hooks the
 * swipe container's load listener to loadUsers. The shared userCallback hands each result back
 * through runWhenAdded, appending it to the local users list and the adapter, and it clears the
 * loading indicator. Between onStart and onStop a broadcast receiver copies follow or unfollow
 * changes onto the matching recommended user already shown.
 */
package com.talrato.moment.ui.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.FriendRecommendApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.ui.invite.RecommendFriendsAdapter;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class DiscoverRecommendedUsersPage extends LayerFragment {

    private static final String TAG = DiscoverRecommendedUsersPage.class.getSimpleName();

    @BindView(R.id.listview) RecyclerView mListView;
    @BindView(R.id.swipe_container) AdaptedSwipeRefreshLayout mSwipeContainer;

    private RecommendFriendsAdapter adapter;
    private List<RecommendUser> users = new ArrayList<>();
    /**
     * Initial size only; setContentView2 replaces this with a pagination sized for the current
     * screen.
     */
    private Pagination<String> pagination = new Pagination<>(25);

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
        inflateView(R.layout.discover_list_page, container, false);

        setToolbarEnabled(false);

        // The page size is 50 on large screens and 25 otherwise, so the first request asks for a
        // screenful that suits the device.
        pagination = new Pagination<>(isLargeScreen() ? 50 : 25);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity(), 72));
        mListView.setItemAnimator(new DefaultItemAnimator());
        setupAdapter();

        mSwipeContainer.setColorSchemeResources(R.color.primary);
        // Pull-to-refresh is turned off, so loading is driven only by setLoading calls from this
        // page.
        mSwipeContainer.setEnabled(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().setTitle(R.string.discover).setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onLayoutRotated(boolean isUpDown) {
        super.onLayoutRotated(isUpDown);
        // The page size, column count and layout width are recomputed here because the screen size
        // class or orientation may have changed.
        pagination.setSize(isLargeScreen() ? 50 : 25);
        int column = isLargeScreen() ? 5 : 3;
        // In landscape the navigation page takes part of the width. For example, a 1920 px wide
        // screen with a 360 px navigation page gives 1920 - 360 = 1560 px, split into 3 or 5
        // columns.
        int size = ScreenUtil.isPortrait() ? ScreenUtil.getScreenWidth() : ScreenUtil.getScreenWidth() - ScreenUtil.getDimensionPixelSize(R.dimen.navigation_page_width);
        adapter.setLayoutSize(size, column);
    }

    /**
     * A null list adds nothing, but the loading indicator is still cleared so it does not keep
     * spinning.
     */
    private void appendUsers(List<RecommendUser> list) {
        if (list != null) {
            users.addAll(list);
            // The adapter gets the batch at index 0, at the front of its items, while users
            // appends it to the end of the local list.
            adapter.insertItems(0, list);
        }
        mSwipeContainer.setLoading(false);
    }

    private void setupAdapter() {
        int column = isLargeScreen() ? 5 : 3;
        adapter = new RecommendFriendsAdapter(getParentFragment(), new ArrayList(), new ArrayList(), column);
        adapter.setHeader("");
        // The adapter is wrapped in a LoadingAdapterWrapper. relationReceiver relies on this
        // wrapper to reach the RecommendFriendsAdapter through getWrappedAdapter.
        mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter));
        mSwipeContainer.setOnLoadListener(this::loadUsers);
        // users starts empty, so on first setup 0 < 25 (or 50) holds and the loading state is
        // switched on.
        if (users.size() < pagination.getSize()) {
            mSwipeContainer.setLoading(true);
        }
    }

    final void loadUsers() {
        FriendRecommendApi.list(pagination).enqueue(userCallback);
    }

    /**
     * A single callback instance serves every load. Both outcomes go through runWhenAdded before
     * they touch the page's views or lists. An error is logged and only clears the loading
     * indicator, leaving users and the adapter unchanged.
     */
    private final ApiCallback2<List<RecommendUser>> userCallback = new ApiCallback2<List<RecommendUser>>() {

        private void deliverUsers(List<RecommendUser> users) {
            DiscoverRecommendedUsersPage.this.appendUsers(users);
        }

        @Override
        public void onSuccess(List<RecommendUser> recommendUsers) {
            runWhenAdded(() -> deliverUsers(recommendUsers));
        }

        @Override
        public void onError(final ResponseException ex) {
            FileLog.logError(ex);
            runWhenAdded(() -> onFinished());
        }

        final void onFinished() {
            DiscoverRecommendedUsersPage.this.mSwipeContainer.setLoading(false);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so relationship updates reach this page only
        // while it is started.
        registerReceiver(relationReceiver, new String[]{"com.talrato.moment.UpdateRelationship"});
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(relationReceiver);
    }

    private final BroadcastReceiver relationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The isAdded check keeps a late broadcast from reaching the list once the fragment is
            // detached.
            if (isAdded() && "com.talrato.moment.UpdateRelationship".equals(intent.getAction())) {
                Relationship type = (Relationship) intent.getSerializableExtra("type");
                User user = intent.getParcelableExtra("data");
                // Both extras are required. A broadcast missing either the relationship type or
                // the user is ignored.
                if (type != null && user != null) {
                    switch (type) {
                    case FOLLOWED:
                    case UNFOLLOWED:
                        // Sync the follow state of the matching recommended user
                        RecommendFriendsAdapter friendsAdapter = (RecommendFriendsAdapter) ((AdaptedRecyclerView.LoadingAdapterWrapper) mListView.getAdapter()).getWrappedAdapter();
                        int count = friendsAdapter.getGroupCount();
                        for (int i = 0; i < count; ++i) {
                            int n = friendsAdapter.getChildCount(i);
                            for (int j = 0; j < n; ++j) {
                                // Users are matched with User.equals, and only isFollowing is
                                // copied across. The break leaves just the inner loop, so later
                                // groups are still searched for the same user.
                                RecommendUser ru = (RecommendUser) friendsAdapter.getChild(i, j);
                                if (user.equals(ru.user)) {
                                    ru.user.isFollowing = user.isFollowing;
                                    friendsAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

}
