/*
 * Shows a list of recommended users, with a warning banner while there is no network. onCreate
 * builds the adapter before any view exists. setContentView2 wraps the adapter in a loading
 * adapter on the list, and the swipe container's load listener requests recommendations, whose
 * results go into the adapter. A broadcast receiver, registered between onStart and onStop, keeps
 * follow state in step and restarts loading when the network returns while the list is empty.
 * runPendingActions shows or hides the banner on view creation, on resume and on network changes.
 */
package com.talrato.moment.ui.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.api.FriendRecommendApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.WarningMessageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendsPage extends LayerFragment {
    private static final String TAG = RecommendFriendsPage.class.getSimpleName();

    @BindView(R.id.swipe_container)
    AdaptedSwipeRefreshLayout mSwipeContainer;

    @BindView(R.id.listview)
    AdaptedRecyclerView mListView;

    @BindView(R.id.warning_message_view)
    WarningMessageView mWarningMessageView;

    public RecommendFriendsAdapter adapter;

    private final Pagination<String> pagination = new Pagination<>(10);

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        // The adapter is created here, ahead of setContentView2 and the receiver, which both use
        // it. The 7 or 3 is chosen by isLargeScreen, the same choice that onLayoutRotated repeats.
        adapter = new RecommendFriendsAdapter(getParentFragment(), new ArrayList<>(), new ArrayList<>(), isLargeScreen() ? 7 : 3);
    }

    @Override
    protected void setContentView2(ViewGroup root, Bundle savedInstanceState) {
        inflateView(R.layout.recommend_friends_page, root, false);
        setToolbarEnabled(false);
        setShowToolbar(false );

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(AdaptedRecyclerView.LoadingAdapterWrapper.create(this, adapter));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh is disabled, so loading goes only through the load listener. Loading is
        // switched on only when a network is available; otherwise the page is left showing the
        // banner that runPendingActions displays.
        mSwipeContainer.setEnabled(false);
        mSwipeContainer.setOnLoadListener(this::hideViews);
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            mSwipeContainer.setLoading(true);

        runPendingActions();
    }

    /**
     * Enqueues one recommend request with the shared pagination, and loadCallback receives the
     * result.
     */
    final void hideViews() { FriendRecommendApi.recommend(pagination).enqueue(loadCallback); }

    /**
     * 取回推薦好友清單, 並顯示於 ListView
     */
    private final ApiCallback2<List<RecommendUser>> loadCallback = new ApiCallback2<List<RecommendUser>>() {
        // The result is applied through runWhenAdded rather than straight from the callback,
        // because refreshList touches the swipe container and the adapter.
        @Override public void onSuccess(List<RecommendUser> result) { runWhenAdded(() -> refreshList(result)); }

        private void refreshList(List result) {
            mSwipeContainer.setLoading(false);
            // The first success creates one section with an empty title, so a section exists
            // before addItems runs.
            if (adapter.getSectionCount() == 0)
                adapter.addSection("");

            adapter.addItems(0, result);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForContextMenu(mListView);
    }

    @Override
    public void onLayoutRotated(boolean rotated) {
        super.onLayoutRotated(rotated);

        int systemWidth = ScreenUtil.getScreenWidth();
        // Large screens in the unrotated layout lose the navigation page width: a 1200px screen
        // with a 300px navigation width gives the adapter 900px. Small screens and rotated layouts
        // get the full width.
        int deviceWidth = !isLargeScreen() || rotated ? systemWidth : systemWidth - ScreenUtil.getDimensionPixelSize(R.dimen.navigation_page_width) ;
        adapter.setLayout(deviceWidth, isLargeScreen() ? 7 : 3);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        finishFragment(-1);
        return true;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not added are ignored, because both
            // handlers touch the adapter or the views.
            if (!isAdded()) return;

            switch (intent.getAction()) {
                case "com.talrato.moment.UpdateRelationship":
                    Relationship type = (Relationship) intent.getSerializableExtra("type");
                    User recommendedUser = intent.getParcelableExtra("data");
                    // A missing type or user ends the handling, and the list is left unchanged.
                    if (type == null || recommendedUser == null) break;

                    switch (type) {
                        case FOLLOWED:
                        case UNFOLLOWED:
                            int groupSize = adapter.getSectionCount();
                            for (int i = 0; i < groupSize; i++) {
                                int childSize = adapter.getSectionItemCount(i);
                                for (int j = 0; j < childSize; j++) {
                                    RecommendUser r = (RecommendUser) adapter.getItem(i, j);
                                    // The first match in each section copies isFollowing and
                                    // redraws the list. The break leaves only the inner loop, so
                                    // later sections are still scanned.
                                    if (recommendedUser.equals(r.user)) {
                                        r.user.isFollowing = recommendedUser.isFollowing;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                    break;

                case "com.talrato.moment.NetworkStateChanged":
                    boolean connected = intent.getBooleanExtra("connected", false);
                    // Network changes only matter while the list is empty: the banner is
                    // refreshed, and loading restarts once connected. When the list has items,
                    // these broadcasts change nothing.
                    if (adapter.getItemCount() == 0)
                        runPendingActions();
                    if (connected && adapter.getItemCount() == 0)
                        mSwipeContainer.setLoading(true);
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and removed in onStop, so broadcasts are seen only while
        // the page is started.
        registerReceiver(receiver, "com.talrato.moment.UpdateRelationship", "com.talrato.moment.NetworkStateChanged");
    }

    @Override public void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        runPendingActions();
    }

    void runPendingActions() {
        // Only the banner is updated here; no request is started.
        if (NetworkUtils.isNetworkAvailable( getActivity() ))
            mWarningMessageView.hide();
        else
            mWarningMessageView.show();
    }
}
