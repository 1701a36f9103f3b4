/*
 * Lets the user pick one of a user's posts from a three-column grid and returns it to the calling
 * fragment as a result. launch starts the page for a result only when the network check passes.
 * After the view is created, the first page of posts is loaded. loadFeeds keeps chaining page
 * requests through the shared paginator until the grid reaches the user's public post count.
 * Tapping a cell finishes with RESULT_OK and the chosen feed wrapped under "data".
 */
package com.talrato.moment.ui.profile.showroom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.profile.showroom.adapter.UserPostAdapter;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class UserPostListPage extends LayerFragment {

    private static final String TAG = UserPostListPage.class.getSimpleName();

    /**
     * When the network check fails, nothing is started and the caller gets no result.
     */
    public static void launch(LayerFragment master, int requestCode, User user) {
        if(NetworkUtils.checkNetwork(master.getContext())) {
            master.startFragmentForResult(newInstance(user), requestCode, null);
        }
    }
    private static UserPostListPage newInstance(User user) {
        UserPostListPage page = new UserPostListPage();
        page.user = user;
        return page;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_framys_page;
    }

    @BindView(R.id.user_post_listview) RecyclerView userPostListView;

    private UserPostAdapter adapter;
    private User user;
    /**
     * Shared by every loadFeeds call, so pages continue from where the last one ended; 30 is the
     * page size.
     */
    private Page<String> paginator = Page.of(30);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        adapter = new UserPostAdapter(this, Lists.newArrayList());
        // Three columns with 1dp spacing between the cells.
        userPostListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        userPostListView.setItemAnimator(new DefaultItemAnimator());
        userPostListView.addItemDecoration(new AppRecyclerView.GridSpacingDecoration(3, ViewUtils.dpToPixels(1.0f), false));
        userPostListView.setAdapter(adapter);

        setupItemClicks();
        // Posting to the handler delays the first request until after the current view setup
        // completes.
        postToHandler(() -> loadFirstPage());
    }

    private void loadFirstPage() {
        loadFeeds(true);
    }

    private void setupItemClicks() {
        adapter.setListener((view, position) -> onItemClick(view, position));
    }

    /**
     * The tapped feed is returned to the caller, which reads it under "data" for the request code
     * given to launch.
     */
    private void onItemClick(View view, int position) {
        Feed feed = adapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", Parcels.wrap(feed));
        finishWithResult(Activity.RESULT_OK, bundle);
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);

        toolbar.setTitle(R.string.my_framys);
        // The singular string is used for 0 or 1 public posts, e.g. "1 talrato".
        toolbar.setSubtitle(String.format(Locale.ENGLISH, "%d %s", user.stats.publicPosts, getString(user.stats.publicPosts <= 1 ? R.string.talrato : R.string.framys)));
    }

    /**
     * The isAdded check stops the page chain once the fragment is detached, because each page's
     * handler calls this method again.
     */
    private void loadFeeds(final boolean first) {
        if(!isAdded()) return;

        final ResponseHandler<List<Feed>> RH_LOAD_FEEDS = new ResponseHandler<List<Feed>>() {
            @Override
            public void onResult(List<Feed> feeds) {
                runOnUiThread(() -> {
                    if(first) {
                        // Only the first page clears the grid; later pages append.
                        adapter.clearItems();
                    }
                    Logger.debug(TAG, "queryFeeds:" + user.id + ":" + feeds.size() + ", first: " + first);

                    // The paginator is advanced with the loaded feeds, keyed by feed.id, before
                    // the next request uses it.
                    paginator.select(feeds, feed -> feed.id);

                    adapter.addItems(feeds);

                    // Keeps fetching the next page until the grid holds at least stats.publicPosts
                    // items or a page comes back empty. For example, 70 posts at 30 per page takes three requests.
                    if (feeds.isEmpty() || adapter.getItemCount() >= user.stats.publicPosts) {
                        paginator.setHasMore(false);
                    } else {
                        UserPostListPage.this.loadFeeds(false);
                    }
                });
            }

            @Override
            public void fail(ResponseException e) {
                // A failure at any page clears the whole grid, including pages that had already
                // loaded, and stops the chain.
                Logger.logException(e);
                runOnUiThread(() -> adapter.clearItems());
            }
        };

        PostApi.getPostList(user.id, paginator)
                .then(RH_LOAD_FEEDS);
    }

    @Override
    public void finish2() {
        super.finish2();
    }
}
