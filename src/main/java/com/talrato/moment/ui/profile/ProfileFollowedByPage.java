/*
 * Lists the users returned by ProfileApi.getFollowingUsers for the id passed as the "data"
 * argument. show() checks the network and starts the page with that id. The adapter is created
 * over an empty list in onCreate; onFragmentCreated attaches it to the list and loads once. While
 * attached, a relationship broadcast updates the follow state of a matching listed user in place,
 * touching only the visible row.
 */
package com.talrato.moment.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.common.UserAdapter;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

public class ProfileFollowedByPage extends LayerFragment {
    private final static String TAG = "ProfileFollowedByPage";

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.listview)
    RecyclerView mListView;

    private UserAdapter adapter;
    private String userId;

    public static void show(LayerFragment layer, String userId) {
        if (NetworkUtils.checkNetwork(layer.getContext())) {
            Bundle args = new Bundle();
            args.putString("data", userId);
            layer.startFragment(new ProfileFollowedByPage(), args);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile_followed_by_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UserAdapter(this, Lists.newArrayList());
        userId = getArguments().getString("data");
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The divider is given a 72 dp value converted to pixels.
        mListView.addItemDecoration(new AppRecyclerView.DividerItemDecoration(getActivity(), ViewUtils.dpToPixels(72.0F)));
        mListView.setAdapter(adapter);

        loadUsers();
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.followed_by);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver is a field initializer, so it already exists when onAttach runs.
        registerReceiver(relationshipReceiver, "com.talrato.moment.RelationshipUpdated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(relationshipReceiver);
    }

    // Keeps the follow buttons in sync with relationship changes made elsewhere.
    private final BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User updated = (User) Parcels.unwrap(intent.getParcelableExtra("data"));
            for (User user : adapter.getItems()) {
                // Only a listed user whose follow flag differs is changed, and the loop stops at
                // the first such match. An unchanged user causes no work.
                if (user.equals(updated) && user.isFollowing != updated.isFollowing) {
                    user.isFollowing = updated.isFollowing;
                    int pos = adapter.indexOfItem(user);

                    // A row that is off screen has no holder, so only the model flag is updated
                    // there.
                    UserAdapter.UserViewHolder holder = (UserAdapter.UserViewHolder)mListView.findViewHolderForAdapterPosition(pos);
                    if (holder != null) holder.action.setSelected(user.isFollowing);
                    break;
                }
            }
        }
    };

    private void loadUsers() {
        // The refresh spinner stands in for a loading indicator during the single load.
        mSwipeContainer.setRefreshing(true);
        ProfileApi.getFollowingUsers(userId).then(new ResponseHandler<List<User>>() {
            @Override
            public void onResult(List<User> result) {
                LoadingDialog.dismiss();
                // The list and swipe container are touched only on the UI thread.
                runOnUiThread(() -> showUsers(result));
            }

            private void showUsers(List<User> result) {
                // Disabling the container after the first reply turns off pull-to-refresh, so the
                // page loads only once.
                mSwipeContainer.setEnabled(false);
                mSwipeContainer.setRefreshing(false);
                // Items are appended to the adapter's existing list.
                adapter.addItems(result);
            }
        });
    }
}
