/*
 * Runs the Facebook tab of the find-friends screen: it fetches the user's Facebook friend IDs
 * through the Facebook agent, asks the user API which of them match app users, and shows the
 * matches as a recommendation grid. Friends are queried on load only when the friends permission
 * is already held; otherwise the action button starts the query. Match results are converted to
 * recommendation models, and all UI changes are posted to the UI thread. Recommendations render
 * only when this page sits inside InviteFriendsFragment, whose fragment hosts the adapter and
 * opens feeds.
 */
package com.talrato.moment.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.facebook.Profile;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.MatchedUser;
import com.talrato.moment.sdk.model.RecommendUser;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.service.core.FacebookAgent;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFacebookFragment extends MatchFriendsPage {
    private static final String LOG_TAG = "b";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentCreated(final View contentView, final Bundle savedInstanceState) {
        super.onFragmentCreated(contentView, savedInstanceState);

        this.setScreenName("Profile_FindFacebook");

        actionButton.setText(R.string.invite_facebook_friends);
        actionButton.setOnClickListener(v -> onActionButtonClick(v));
    }

    private void onActionButtonClick(final View v) {
        queryFacebookFriends();
    }

    @Override
    protected void loadContent() {
        // Without the friends permission nothing is loaded and only a log line is written, so the
        // user has to tap the action button to start the query.
        if (ServiceManager.getInstance(getContext()).relationships.getFacebookAgent(getActivity())
                .hasPermissions(FacebookAgent.Permission.FRIENDS))
            queryFacebookFriends();
        else
            Logger.debug(LOG_TAG, "* need PERMISSION_FRIEND to query friends");
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // After the base handling, every result is also passed to the Facebook agent.
        ServiceManager.getInstance(getContext()).relationships.getFacebookAgent(getActivity())
            .handleActivityResult(requestCode, responseCode, intent);
    }

    public void showRecommendations(final List<RecommendUser> recommendedUsers) {
        // An empty list leaves the current adapter in place. The parent check guards the cast to
        // LayerFragment used when a feed is opened.
        if (recommendedUsers.isEmpty() || !(this.getParentFragment() instanceof InviteFriendsFragment)) return;

        final List<String> sections = Lists.newArrayList();
        sections.add(getString(R.string.friends_on_talrato));
        final List<List<RecommendUser>> lists = Lists.newArrayList();
        lists.add(recommendedUsers);
        // All matches go in a single section under the friends-on-Talrato heading.
        adapter = new RecommendFriendsAdapter(getParentFragment(), sections, lists, getSpanCount());
        adapter.setListener(new RecommendFriendsAdapter.Listener() {
            @Override
            public void onUserSelected(final User user) {
            }

            @Override
            public void onFeedSelected(final Feed feed) {
                FeedPostPage.openFeed((LayerFragment) InviteFacebookFragment.this.getParentFragment(), feed);
            }
        });
        listView.swapAdapter(adapter, false);
        Logger.debug(LOG_TAG, "reload ... " + recommendedUsers.size());
    }

    private void queryFacebookFriends() {
        // The dialog stays up until showResults dismisses it after the matches arrive.
        LoadingDialog.show(getContext());

        ServiceManager.getInstance(getContext()).relationships.getFacebookAgent(getActivity())
            .queryFriends(this, (friendIds) -> matchFacebookFriends(friendIds));
    }

    /** Checks if these friends are your Talrato friends, and show the results **/
    private void matchFacebookFriends(final List<String> friendIds) {
        // The current profile can be null; its ID is uploaded only when present, and matching goes
        // ahead either way.
        final Profile profile = Profile.getCurrentProfile();
        if (profile != null)
            UserApi.updateFacebookId(profile.getId());

        // The request map is keyed by provider and carries only the Facebook entry. In the
        // response, only the matched-user list (pair.first) is used.
        final Map<MatchedUser.Provider, Collection<String>> ids = new HashMap<>();
        ids.put(MatchedUser.Provider.FACEBOOK, friendIds);

        UserApi.matchUsers(ids)
            .then(new ResponseHandler<Pair<List<MatchedUser>, Map<MatchedUser.Provider, Collection<String>>>>() {
                @Override
                public void onResult(final Pair<List<MatchedUser>, Map<MatchedUser.Provider, Collection<String>>> pair) {
                    // The load is marked complete before the list is built, on whichever thread
                    // delivers the result.
                    setLoadCompleted(true);

                    final List<RecommendUser> list = Stream.fromList(pair.first)
                        .map((MatchedUser u) -> toRecommendUser(u))
                        .collect(Collectors.toList());

                    // The result may arrive off the main thread, so the view updates are posted to
                    // the UI thread.
                    runOnUiThread(() -> showResults(list));
                }

                private static RecommendUser toRecommendUser(final MatchedUser u) {
                    // The user fields are copied by round-tripping through the JSON array form.
                    // Feeds are then assigned directly from the matched user.
                    final RecommendUser user = new RecommendUser();
                    user.fromJSONArray(u.toJSONArray());
                    user.feeds = u.feeds;
                    return user;
                }

                private void showResults(final List<RecommendUser> list) {
                    // The action button is hidden once results arrive, even when the list is
                    // empty.
                    actionButton.setVisibility(View.GONE);
                    LoadingDialog.dismiss();
                    showRecommendations(list);
                }
            });
    }
}
