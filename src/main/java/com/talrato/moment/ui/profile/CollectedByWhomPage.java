/*
 * Shows the feeds in a user's business collection and reacts to taps by opening either that user's
 * profile or a one-feed post page. show() checks the network and builds the page through
 * newInstance, which puts the User straight onto the instance. onFragmentCreated then creates the
 * adapter over the shared feeds list, wires the click listener and calls reload(). reload()
 * empties the list, bumps loadGeneration and starts a chain of loadPage calls. Each call appends
 * its page on the UI thread and asks for the next offset. The receiver registered in onAttach
 * triggers reload() and is unregistered in onDetach.
 */
package com.talrato.moment.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.FeedAndUserHolder;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.FeedPostPage;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter2;
import com.talrato.moment.util.NetworkUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

/**
 * Lists the feeds in a user's business collection, fetched in pages of pageSize. A
 * "com.talrato.moment.FeedUpdated" local broadcast reloads the list from offset 0.
 */
public class CollectedByWhomPage extends LayerFragment implements PostCubePresenter.ActionListener {
    private final static String TAG = CollectedByWhomPage.class.getSimpleName();

    @BindView(R.id.collected_by_whom_layout)
    RelativeLayout collectedByWhomLayout;

    @BindView(R.id.collected_by_whom_listview)
    RecyclerView collectedByWhomListview;

    /**
     * Set only by newInstance, not from fragment arguments. reload() and loadPage read
     * user.profile and user.id, so the page must be created through show() or newInstance.
     */
    private User user;

    /**
     * Built on the first attach and kept for later attaches, so register and unregister always
     * work on the same receiver instance.
     */
    private BroadcastReceiver feedUpdatedReceiver;
    private ProfileAdapter2 adapter;
    /**
     * Incremented by every reload(). Each request captures the value when it is sent, and its
     * reply is dropped if the value has changed. Example: a reload sets 1 and requests offset 0; a
     * broadcast reloads to 2 before the reply arrives; the late reply carries 1, which is not 2,
     * so it never lands in the new list.
     */
    private int loadGeneration;
    /**
     * The adapter is given this same list at construction. Every change here is followed by
     * adapter.notifyDataSetChanged().
     */
    private List<FeedAndUserHolder> feeds = Lists.newArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.collected_by_whom_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Profile_FeaturedFramys");
        // setupList creates the adapter, so it must run before setupItemClicks, which sets
        // the listener on that adapter.
        setupList();
        setupItemClicks();
    }

    private void setupList() {
        // The adapter holds the same list object as feeds, so appending to feeds and notifying is
        // enough to update the rows.
        adapter = new ProfileAdapter2(this, feeds);
        collectedByWhomListview.setLayoutManager(new LinearLayoutManager(getContext()));
        collectedByWhomListview.setItemAnimator(new DefaultItemAnimator());
        collectedByWhomListview.setAdapter(adapter);
        // The first load starts here, once the adapter exists, because reload() notifies it.
        reload();
    }

    private void setupItemClicks() {
        adapter.setListener(new ProfileAdapter2.ProfileClickListener() {
            @Override
            public void onUserClick(User user) {
                if (user != null) {
                    // A tap with a null user is ignored; otherwise the profile opens by uid.
                    ProfilePage.open(CollectedByWhomPage.this, user.uid);
                }
            }

            @Override
            public void onFeedClick(Feed feed) {
                // Only the tapped feed is passed in. The two flags tell the post page that its
                // feeds are already supplied and that nothing more should be queried.
                FeedPostPage page = new FeedPostPage();
                page.feeds.add(feed);
                Bundle args = new Bundle();
                args.putBoolean("feeds_provided", true);
                args.putBoolean("query_complete", true);
                startFragment(page, args);
            }
        });
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.profile_collected_by);
    }

    public static void show(LayerFragment page, User user) {
        // When the network check fails, no page is started.
        if (NetworkUtils.checkNetwork(page.getContext()))
            page.startFragment(CollectedByWhomPage.newInstance(user), null);
    }

    private void reload() {
        // Clearing and notifying before the request empties the screen at once. The generation
        // bump makes any page still in flight ignore its reply.
        feeds.clear();
        loadGeneration++;
        adapter.notifyDataSetChanged();
        if (user.profile.bizCollection.count == 0) finish2();
        loadPage(0);
    }

    /**
     * Also the end-of-data test: a reply shorter than 60 stops the chain. With 130 items the
     * requests are offsets 0 (60 items), 60 (60 items) and 120 (10 items, stop). With exactly 120
     * items a third request at 120 returns 0 items and stops.
     */
    private int pageSize = 60;

    // Loads one page and keeps loading while full pages come back.
    private void loadPage(final int offset) {
        // Once the fragment is detached the chain ends here, even if the last page was full.
        if (! isAdded()) return;
        // Captured before the asynchronous call so that appendPage can tell whether a reload
        // happened meanwhile.
        final int generation = loadGeneration;
        ProfileApi.getBusinessCollections(user.id, pageSize, offset).then(new ResponseHandler<List<FeedAndUserHolder>>() {
            @Override
            public void onResult(List<FeedAndUserHolder> result) {
                // feeds and the adapter are only changed on the UI thread, so the reply is posted
                // there.
                runOnUiThread(() -> appendPage(result, offset));
            }

            private void appendPage(List<FeedAndUserHolder> result, int offset) {
                if (generation != loadGeneration) return;
                feeds.addAll(result);
                adapter.notifyDataSetChanged();
                // The next offset is requested only after this page is appended, so pages always
                // arrive in offset order.
                if (result.size() == pageSize) {
                    loadPage(offset + pageSize);
                }
            }
        });
    }

    private static CollectedByWhomPage newInstance(User user) {
        CollectedByWhomPage page = new CollectedByWhomPage();
        page.user = user;
        return page;
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle data) {
        // The current item is unwrapped only for the debug log. The presenter is then dismissed
        // back onto this page's view.
        Object feed = Parcels.unwrap(data.getParcelable("current_item"));
        Logger.debug(TAG, "onClosePresenter [" + this + "] " + action + ": " + feed);
        presenter.dismissToView(this, getView());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (feedUpdatedReceiver == null) {
            feedUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only the feed-updated action leads to a reload.
                    switch (action) {
                        case "com.talrato.moment.FeedUpdated":
                            reload();
                            break;
                    }
                }
            };
        }
        // Registration happens on every attach, paired with the unregister in onDetach.
        LocalBroadcasts.register(context, feedUpdatedReceiver, "com.talrato.moment.FeedUpdated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcasts.unregister(getContext(), feedUpdatedReceiver);
    }
}
