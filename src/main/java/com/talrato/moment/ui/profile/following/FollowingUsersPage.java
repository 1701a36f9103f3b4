/*
 * Lists the users that a given user follows, and opens a user's profile when tapped. loadPage
 * fetches followings, drops the viewer from their own list, and in a second stage either shows the
 * empty state or appends the batch on the UI thread. A relationship broadcast receiver, registered
 * from attach to detach, updates the follow flag of a matching row and, if that row is on screen,
 * its action button.
 */
package com.talrato.moment.ui.profile.following;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.common.UserAdapter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.util.List;

public class FollowingUsersPage extends FollowingListFragment<User, Integer> {

    private static final String TAG = "a";

    @Override
    public AppRecyclerView.BaseListAdapter<User, ?> createAdapter() {
        UserAdapter adapter = new UserAdapter(this, Lists.newArrayList());
        // Taps are routed to onUserClicked through a method reference.
        adapter.setOnUserClickListener(this::onUserClicked);
        return adapter;
    }

    private void onUserClicked(User user) {
        // The parent fragment must be a LayerFragment, or this cast throws.
        ProfilePage.open((LayerFragment) getParentFragment(), user);
    }

    @Override
    protected void loadPage(User user, Page<Integer> paginator) {
        // The request uses the user parameter's id, while the self check below uses the page's
        // user field.
        FollowingApi.getFollowings(user.id, paginator).then(new ResponseHandler<List<User>>() {
            @Override public void onResult(List<User> data) {
                if (UserUtils.isSelf(FollowingUsersPage.this.user)) {
                    // When viewing your own list, the first entry equal to yourself is removed,
                    // using User.equals.
                    data.remove(FollowingUsersPage.this.user);
                }
                complete2(data);
            }
        }).then(new ResponseHandler<List<User>>() {
            @Override public void onResult(List<User> data) {
                UserAdapter adapter = (UserAdapter) listView.getAdapter();
                // Emptiness is read when the response arrives, before posting, so a concurrent add
                // could change what counts as a first page.
                boolean isNullPage = adapter.isItemsEmpty();
                runOnUiThread(() -> showResult(data, isNullPage, user, adapter));
            }

            private void showResult(List<User> data, boolean isNullPage, User user, UserAdapter adapter) {
                swipeRefreshLayout.setLoading(false);
                // The empty state appears only when nothing is shown yet and nothing came back.
                // Otherwise the batch, even an empty one, is appended.
                if (data.isEmpty() && isNullPage) {
                    runOnUiThread(() -> showEmptiness(user));
                } else {
                    adapter.addItems(data);
                }
            }

            private void showEmptiness(User user) {
                String emptyMessage = UserUtils.isSelf(user)
                        ? getString(R.string.self_not_follow_framyers)
                        : getString(R.string.someone_not_follow_framyers, user.uid);
                // For another user, their uid is filled into the message, and the empty-state
                // image and action come from the following-framyers resources.
                showEmptyState(R.drawable.no_following_framyers_pic_profile, R.string.follow_framyers, emptyMessage);
            }

            // Failures are logged and the loading indicator is cleared.
            @Override public void fail(ResponseException e) {
                Logger.logException(e);
                runOnUiThread(() -> swipeRefreshLayout.setLoading(false));
            }
        });
    }

    private BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Other actions are ignored.
            if ("com.talrato.moment.RelationshipUpdated".equals(intent.getAction())) {
                // The updated user is unwrapped from the "data" extra with Parceler.
                User updated = org.parceler.Parcels.unwrap(intent.getParcelableExtra("data"));
                UserAdapter adapter = (UserAdapter) listView.getAdapter();
                for (User user : adapter.getItems()) {
                    // The row must both equal the updated user and differ in follow flag. Only the
                    // first match is changed.
                    if (user.equals(updated) && user.isFollowing != updated.isFollowing) {
                        user.isFollowing = updated.isFollowing;
                        int idx = adapter.indexOfItem(user);
                        // findViewHolderForAdapterPosition returns null for rows that are off
                        // screen, so only a visible button is updated directly. The model flag is
                        // updated either way.
                        UserAdapter.UserViewHolder holder = (UserAdapter.UserViewHolder) listView.findViewHolderForAdapterPosition(idx);
                        if (holder != null) {
                            holder.action.setSelected(user.isFollowing);
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the attached lifetime and removed again in onDetach.
        registerReceiver(relationshipReceiver, "com.talrato.moment.RelationshipUpdated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(relationshipReceiver);
    }
}
