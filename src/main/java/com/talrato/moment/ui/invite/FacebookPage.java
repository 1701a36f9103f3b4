/*
 * Lists Facebook friends who also use Talrato as a single section. setContentView2 registers
 * friendsCallback with the Facebook auth of the attached SocialLoginFragment; when friend tokens
 * arrive, matchFacebookFriends sends them to FriendMatchApi, wraps each match as a RecommendUser
 * and posts the list to the UI thread, where a new adapter replaces the empty one. The invite
 * button either opens the invite dialog or starts a login that requests friends. A receiver active
 * from onStart to onStop keeps follow state current in the shown rows.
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

import butterknife.BindView;

import com.facebook.AccessToken;
import com.talrato.moment.R;
import com.talrato.moment.auth.FacebookAuth;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.api.FriendMatchApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.MatchedUser;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.ui.SocialLoginFragment;
import com.talrato.moment.widget.AdaptedButton;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Facebook" page on the "Find Friends" page
 */
public class FacebookPage extends LayerFragment {
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.facebook_invite_btn)
    AdaptedButton mInviteButton;

    boolean loaded;

    private final BroadcastReceiver relationshipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for only this action, but the action is still checked so
            // other intents are ignored; the page must be added because the handler reads its list
            // view.
            if (!isAdded() || !"com.talrato.moment.UpdateRelationship".equals(intent.getAction())) return;

            Relationship type = (Relationship) intent.getSerializableExtra("type");
            User data = intent.getParcelableExtra("data");
            if (type == null || data == null) return;

            switch (type) {
                case FOLLOWED:
                case UNFOLLOWED:
                    RecommendFriendsAdapter adapter = (RecommendFriendsAdapter) mListView.getAdapter();
                    int groupCount = adapter.getSectionCount();
                    // Every section and row is compared with equals; a match copies isFollowing
                    // and redraws, and the break ends only the current section's loop.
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
        }
    };

    /**
     * This is the instance registered with the Facebook auth in setContentView2; each friends
     * result from that auth arrives in matchFacebookFriends.
     */
    private ResultCallback<List<String>> friendsCallback = this::matchFacebookFriends;

    private void matchFacebookFriends(List<String> tokens) {
        // An empty token list sends no request and leaves the shown list unchanged.
        if (tokens.isEmpty()) return;

        // The raw map is keyed by provider, with the token list as the value; only the FACEBOOK
        // entry is sent to matchFriends.
        Map tokenMap = new HashMap<>();
        tokenMap.put(MatchedUser.Provider.FACEBOOK, tokens);

        FriendMatchApi.matchFriends(tokenMap).enqueue(new ApiCallback2<List<MatchedUser>>() {
            @Override
            public void onSuccess(List<MatchedUser> data) {
                loaded = true;
                // The loading dialog is dismissed here and again in showMatchedFriends after the
                // switch to the UI thread.
                LoadingDialog.dismiss();

                List<RecommendUser> matchedUsers = new ArrayList<>();

                for (MatchedUser u : data) {
                    RecommendUser user = new RecommendUser();
                    user.user = u;
                    // Every Facebook match gets reason 5 and carries its feeds; ContactsPage uses
                    // reason 4 for Talrato contacts.
                    user.reason = 5;
                    user.feeds = u.feeds;
                    matchedUsers.add(user);
                }

                FacebookPage.this.runOnUiThread(() -> showMatchedFriends(matchedUsers));
            }

            private void showMatchedFriends(List<RecommendUser> matchedUsers) {
                LoadingDialog.dismiss();
                showRecommendations(matchedUsers);
            }
        });
    }

    @Override
    protected void setContentView2(ViewGroup v, Bundle bundle) {
        inflateView(R.layout.find_friends_facebook_page, v, false);
        setToolbarEnabled(false);
        setShowToolbar(false);
        mInviteButton.setOnClickListener(this::onInviteClick);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.SectionDividerItemDecoration(getActivity(), 72));
        mListView.setAdapter(new RecommendFriendsAdapter(getParentFragment(), new ArrayList<String>(), new ArrayList<List<RecommendUser>>(), isLargeScreen() ? 7 : 3));

        // This links friend results from the Facebook auth to this page; without it, tokens from a
        // friends login would not reach matchFacebookFriends.
        SocialLoginFragment.getOrAttach(getActivity()).getAuth().getFacebookAuth().setFriendsCallback(friendsCallback);
    }

    /**
     * If a Facebook access token already exists, the app invite dialog opens. Otherwise a login
     * requesting friends is started.
     */
    private void onInviteClick(View view) {
        SocialLoginFragment fragment = SocialLoginFragment.getOrAttach(getActivity());
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            fragment.inviteFriends();
        } else {
            fragment.login(FacebookAuth.Action.REQUEST_FRIEND, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(relationshipReceiver, "com.talrato.moment.UpdateRelationship");
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(relationshipReceiver);
    }

    public void showRecommendations(List<RecommendUser> facebookUsers) {
        // An empty result, or a parent that is not a FindFriendsPage, leaves the current adapter
        // in place, so any earlier rows stay on screen.
        if (!facebookUsers.isEmpty() && getParentFragment() instanceof FindFriendsPage) {
            List<String> categories = new ArrayList<>();
            categories.add(getString(R.string.friends_on_talrato));
            List<List<RecommendUser>> content = new ArrayList<>();
            content.add(facebookUsers);

            mListView.swapAdapter(new RecommendFriendsAdapter(getParentFragment(), categories, content, isLargeScreen() ? 7 : 3), false);
        }
    }
}
