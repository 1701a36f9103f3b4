/*
 * Shows the device contacts that were matched against the service in two sections: contacts
 * already on Talrato and contacts to invite. Matching starts in onViewCreated when the network is
 * up and no permission dialog is needed, or after the dialog button's permission is granted.
 * CountryUtils.matchContacts then calls showMatchedUsers, which refills the two shared lists and
 * posts showMatchedUsersLists to the UI thread, where a new adapter is swapped in. A receiver
 * active from onStart to onStop updates follow state in the shown rows and refreshes the network
 * warning.
 */
package com.talrato.moment.ui.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.model.MatchedUser;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.util.CountryUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.WarningMessageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "Contacts" page on the "Find Friends" page
 */
public class ContactsPage extends LayerFragment {
    private static final String TAG = ContactsPage.class.getSimpleName();

    /**
     * Nothing in this class clears it, so after one result only the permission path from the
     * dialog button runs matchContacts again.
     */
    private boolean dataLoaded;

    @BindView(R.id.button_show_dialog)
    Button mShowDialogButton;
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.warning_message_view)
    WarningMessageView mWarningMessageView;

    /**
     * The fragment owns these lists and reuses them for every result: showMatchedUsers clears and
     * refills them, and showRecommendations hands these same list objects to the adapter.
     */
    private List<RecommendUser> talratoUsers = new ArrayList<>();
    private List<RecommendUser> nonTalratoUsers = new ArrayList<>();

    private final BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both branches below touch the fragment's views, so nothing runs unless the fragment
            // is added.
            if (!isAdded()) return;

            String action = intent.getAction();
            switch (action) {
                case "com.talrato.moment.UpdateRelationship": {
                    Relationship type = (Relationship) intent.getSerializableExtra("type");
                    User data = intent.getParcelableExtra("data");
                    if (type == null || data == null) break;

                    switch (type) {
                        case FOLLOWED:
                        case UNFOLLOWED:
                            RecommendFriendsAdapter adapter = (RecommendFriendsAdapter) mListView.getAdapter();
                            int groupCount = adapter.getSectionCount();
                            // Walks every section and row and compares users with equals; on a
                            // match it copies isFollowing into the row's user and redraws. The
                            // break ends only the inner loop, so later sections are still
                            // searched.
                            for (int i = 0; i < groupCount; i++) {
                                int itemCount = adapter.getSectionItemCount(i);
                                for (int j = 0; j < itemCount; j++) {
                                    RecommendUser user = (RecommendUser) adapter.getItem(i, j);
                                    if (data.equals(user.user)) {
                                        user.user.isFollowing = data.isFollowing;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                    break;
                }
                case "com.talrato.moment.NetworkStateChanged": {
                    // The warning is refreshed here only while both lists are empty, before any
                    // contacts are shown; once rows exist, a network change leaves the warning
                    // alone until onResume.
                    if (talratoUsers.isEmpty() && nonTalratoUsers.isEmpty()) updateNetworkWarning();
                    break;
                }
            }
        }
    };

    /**
     * Result of CountryUtils.matchContacts. It rebuilds both lists from the "talrato" and
     * "non_talrato" entries. dataLoaded is set first so that onViewCreated does not start matching
     * again.
     */
    private void showMatchedUsers(Map<String, List<MatchedUser>> users) {
        dataLoaded = true;

        talratoUsers.clear();
        nonTalratoUsers.clear();
        // Friends who use Talrato
        for (MatchedUser u : users.get("talrato")) {
            RecommendUser user = new RecommendUser();
            user.user = u;
            // Contacts already on Talrato carry their feeds and reason 4. Contacts not on Talrato get
            // reason 0 and no feeds.
            user.reason = 4;
            user.feeds = u.feeds;
            talratoUsers.add(user);
        }

        // Friends who don't use Talrato
        for (MatchedUser u : users.get("non_talrato")) {
            RecommendUser user = new RecommendUser();
            user.user = u;
            user.reason = 0;
            nonTalratoUsers.add(user);
        }
        // Views are touched only through showMatchedUsersLists, which is posted to the UI thread.
        runOnUiThread(() -> showMatchedUsersLists());
    }

    /**
     * Held in a field so every matchContacts call passes the same callback instance to
     * CountryUtils.
     */
    private final ResultCallback<Map<String, List<MatchedUser>>> matchedUsersCallback = this::showMatchedUsers;

    final void showMatchedUsersLists() {
        mShowDialogButton.setVisibility(View.GONE);
        LoadingDialog.dismiss();
        showRecommendations(talratoUsers, nonTalratoUsers);
    }

    @Override
    protected void setContentView2(ViewGroup v, Bundle bundle) {
        inflateView(R.layout.find_friends_contacts_page, v, false);
        setToolbarEnabled(false);
        setShowToolbar(false);
        mShowDialogButton.setOnClickListener(this::onShowDialogButtonClick);
        // The button is visible only while CountryUtils reports that a permission dialog is
        // needed; the same check in onViewCreated then blocks automatic matching.
        mShowDialogButton.setVisibility(CountryUtils.needsPermissionDialog(getContext()) ? View.VISIBLE : View.GONE);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.SectionDividerItemDecoration(getActivity(), 72));
        // Starting with an empty adapter lets the receiver's cast and section loops run before any
        // result arrives; the last argument is 7 on large screens and 3 otherwise, as in
        // showRecommendations.
        mListView.setAdapter(new RecommendFriendsAdapter(getParentFragment(), new ArrayList<String>(), new ArrayList<List<RecommendUser>>(), isLargeScreen() ? 7 : 3));

        Bundle args = getArguments();
        // Menu visibility is switched on only when the arguments carry set_menu_visibility as
        // true; missing arguments leave it unchanged.
        if (args != null && args.getBoolean("set_menu_visibility")) setMenuVisibility(true);
        registerForContextMenu(mListView);
    }

    private void onShowDialogButtonClick(View view) {
        CountryUtils.showPermissionDialog(getActivity(), this::onContactsPermissionGranted);
    }

    /**
     * The grant carries no value; matching starts at once, without the network check that
     * onViewCreated does.
     */
    private void onContactsPermissionGranted(Void value) {
        matchContacts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateNetworkWarning();
        // Three conditions must all hold: no result yet, a connection, and no permission dialog
        // needed; otherwise the page waits for the button or a later view creation.
        if (!dataLoaded && NetworkUtils.isConnected(getContext()) && !CountryUtils.needsPermissionDialog(getContext())) matchContacts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForContextMenu(mListView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts for either action sent while the page is stopped are not received, so the
        // rows are not updated for them.
        registerReceiver(relationshipReceiver, "com.talrato.moment.UpdateRelationship", "com.talrato.moment.NetworkStateChanged");
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(relationshipReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateNetworkWarning();
    }

    private void matchContacts() {
        CountryUtils.matchContacts(getActivity(), matchedUsersCallback);
    }

    /**
     * Adds a section only for a non-empty list. The Talrato section also needs a FindFriendsPage
     * parent. If both lists are empty, the new adapter has no sections.
     */
    public void showRecommendations(List<RecommendUser> talratoUsers, List<RecommendUser> nonTalratoUsers) {
        List<String> categories = new ArrayList<>();
        List<List<RecommendUser>> content = new ArrayList<>();

        if (!talratoUsers.isEmpty() && getParentFragment() instanceof FindFriendsPage) {
            categories.add(getString(R.string.friends_on_talrato));
            content.add(talratoUsers);
        }
        if (!nonTalratoUsers.isEmpty()) {
            categories.add(getString(R.string.invite_friends));
            content.add(nonTalratoUsers);
        }

        mListView.swapAdapter(new RecommendFriendsAdapter(getParentFragment(), categories, content, isLargeScreen() ? 7 : 3), false);
    }

    /**
     * Shows the warning message when there is no network connection, hides it otherwise.
     */
    void updateNetworkWarning() {
        if (NetworkUtils.isConnected(getActivity()))
            mWarningMessageView.hide();
        else
            mWarningMessageView.showNoNetworkMessage();
    }
}
