/*
 * Shows a paged feed list for a user, reusing the feeds of the ProfilePage that is its target
 * fragment. createAdapter builds one FeedAdapter over the list pauseAllVideos returns, which is
 * ProfilePage's getFeeds result or an empty list for any other target. Load-more is forwarded to
 * ProfilePage.loadMoreFeeds instead of using the given pagination and callback, and refreshing is
 * turned off both in the swipe container and in refreshFeeds. The toolbar title is the name of the
 * "user" argument.
 */
package com.talrato.moment.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.VideoListFragment;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.ui.home.FeedAdapter;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class ProfileCardPage extends VideoListFragment {

    private FeedAdapter feedAdapter;

    @Override
    protected void setContentView2(ViewGroup viewGroup, Bundle bundle) {
        inflateView(R.layout.feeds_page, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is turned off, consistent with refreshFeeds doing nothing.
        mSwipeContainer.setEnabled(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The "user" argument is required here; its name becomes the title on every resume.
        User u = getArguments().getParcelable("user");

        getToolbar().setTitle(u.name)
                .setNavigationIcon(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationOnClickListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View view) {
        // The back arrow goes through onBackPressed, so it behaves exactly like the system back
        // key.
        onBackPressed();
    }

    @Override
    public FeedAdapter createAdapter() {
        // Cached so repeated calls return the same adapter instead of rebuilding it over the feed
        // list.
        if (feedAdapter == null)
            feedAdapter = new FeedAdapter(this, pauseAllVideos(), 0);
        return feedAdapter;
    }

    public List<Feed> pauseAllVideos() {
        // Decides the adapter's initial feeds: ProfilePage's getFeeds result when it is the
        // target, otherwise an empty list.
        return (getTargetFragment() instanceof ProfilePage) ?
                ((ProfilePage)getTargetFragment()).getFeeds() :
                new ArrayList<>();
    }

    @Override
    public void loadFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {
        // The pagination and callback are ignored; with a target other than ProfilePage nothing is
        // loaded.
        if (getTargetFragment() instanceof ProfilePage)
            ((ProfilePage)getTargetFragment()).loadMoreFeeds();
    }

    @Override
    public void refreshFeeds(Pagination<String> pagination, ResultCallback<List<Feed>> callback) {
        // do nothing
    }
}
