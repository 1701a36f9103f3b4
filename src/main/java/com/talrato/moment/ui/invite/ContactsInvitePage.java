/*
 * Finds the device contacts that match users and lists them in up to two groups. After the
 * contacts permission is granted, UserContactUtils.loadMatchedUsers returns a map whose "talrato"
 * and "non_talrato" lists are copied into the two RecommendUser fields. The list then gets a fresh
 * RecommendFriendsAdapter on the UI thread. The load starts once on its own from loadContent, or
 * from the action button, which shows only when isPhoneMissing is true.
 */
package com.talrato.moment.ui.invite;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.sdk.model.MatchedUser;
import com.talrato.moment.sdk.model.RecommendUser;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserContactUtils;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class ContactsInvitePage extends MatchFriendsPage {

    private static final String TAG = "a";
    /**
     * Set once contacts have loaded, so loadContent does not ask for the permission again.
     */
    private boolean permissionRequested;
    /**
     * Rebuilt on each load; the adapter is handed these same list objects.
     */
    private final List<RecommendUser> recommendedUsers = Lists.newArrayList();
    private final List<RecommendUser> nonTalratoUsers = Lists.newArrayList();

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        setScreenName("Profile_FindContacts");

        actionButton.setText(R.string.invite_friends);
        actionButton.setOnClickListener((v) -> {
            onActionButtonClick(v);
        });
        // The button only shows when isPhoneMissing is true, which is also when loadContent skips
        // the automatic request.
        actionButton.setVisibility(UserContactUtils.isPhoneMissing(getContext()) ? View.VISIBLE : View.GONE);
    }

    private void onActionButtonClick(View v) {
        requestContactsPermission();
    }

    @Override
    protected void loadContent() {
        // All three must hold: no earlier load, a network, and a phone known to UserContactUtils;
        // otherwise the user starts the load from the button.
        if (!permissionRequested && NetworkUtils.isNetworkAvailable(getContext()) && !UserContactUtils.isPhoneMissing(getContext())) {
            requestContactsPermission();
        }
    }

    private void requestContactsPermission() {
        // loadMatchedUsers runs only through the onGranted callback.
        new PermissionRequest.Builder(getActivity()).withPermission("android.permission.READ_CONTACTS", R.string.permission_contacts_rationale)
                .onGranted(this::loadMatchedUsers);
    }

    private void loadMatchedUsers() {
        UserContactUtils.loadMatchedUsers(getActivity(), (result) -> onContactsLoaded(result));
    }

    private void onContactsLoaded(Map result) {
        setLoadCompleted(true);
        this.permissionRequested = true;

        // Clearing first makes a repeated load replace the lists rather than append to them.
        recommendedUsers.clear();
        nonTalratoUsers.clear();

        // add talrato users
        for (MatchedUser u : (List<MatchedUser>) result.get("talrato")) {
            RecommendUser user = new RecommendUser();
            // Each MatchedUser is copied through its JSON array form; Talrato rows then also keep
            // the feeds, the others keep the profile.
            user.fromJSONArray(u.toJSONArray());
            user.feeds = u.feeds;
            recommendedUsers.add(user);
            Logger.debug(TAG, "recommend: " + user);
        }

        // add NonTalrato users
        for (MatchedUser u : (List<MatchedUser>) result.get("non_talrato")) {
            RecommendUser user = new RecommendUser();
            user.fromJSONArray(u.toJSONArray());
            user.profile = u.profile;
            nonTalratoUsers.add(user);
        }
        // The views are touched only inside showMatchedContacts, which is posted to the UI thread.
        runOnUiThread(() -> showMatchedContacts());
    }

    private void showMatchedContacts() {
        actionButton.setVisibility(View.GONE);
        LoadingDialog.dismiss();
        showContactLists(recommendedUsers, nonTalratoUsers);
    }

    public void showContactLists(List<RecommendUser> recommends, List<RecommendUser> non_talrato_friends) {
        // groups and items are parallel: the title at index i heads the list at index i, and an
        // empty list adds neither.
        List<String> groups = Lists.newArrayList();
        List<List<RecommendUser>> items = Lists.newArrayList();

        // The Talrato group also needs the parent fragment to be an InviteFriendsFragment; for
        // example, 2 Talrato users and 0 others under another parent give no groups at all.
        if (!recommends.isEmpty() && getParentFragment() instanceof InviteFriendsFragment) {
            groups.add(getString(R.string.friends_on_talrato));
            items.add(recommends);
        }

        if (!non_talrato_friends.isEmpty()) {
            groups.add(getString(R.string.invite_friends));
            items.add(non_talrato_friends);
        }
        // The new adapter replaces the field set by MatchFriendsPage, so its relationship receiver
        // searches these rows.
        adapter = new RecommendFriendsAdapter(getParentFragment(), groups, items, getSpanCount());
        adapter.setListener(new RecommendFriendsAdapter.Listener() {
            @Override
            public void onUserSelected(User user) {
                Logger.debug(TAG, "openContextMenu:: " + getParentFragment());
                ((InviteFriendsFragment) getParentFragment()).setUser(user);
            }

            @Override
            public void onFeedSelected(Feed feed) {
                FeedPostPage.openFeed((LayerFragment) getParentFragment(), feed);
            }
        });
        listView.swapAdapter(adapter, false);
    }
}
