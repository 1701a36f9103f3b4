/*
 * Opens a post page either for a single feed or for a location's list of feeds. Each entry point
 * builds a FeedPostPage, adds an already-loaded feed to it when that feed has a positive creation
 * time, and installs a query provider that the page calls with a Page and a consumer. The
 * single-feed provider fetches the post by id, marks the query complete and hands over a one-item
 * list, while the location provider pages through posts for a geo id. On error code 30 both paths
 * show a dialog whose dismissal backs out of the page. The single-feed path also reports to an
 * optional callback, first with false and then with true after the dialog closes.
 */
package com.talrato.moment.ui.post;

import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.ui.post.pager.PlayerPager;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AppDialog;

import java.util.Collections;
import java.util.List;

/**
 * Feed post page
 * - Loading via openFeedById
 * - Loading via openFeed
 * @param <T>
 */
public class FeedPostPage<T> extends PostPage<T> {

    private static final String TAG = "j";

    // 透過 ID 開啟單一貼文。

    public static void openFeedById(LayerFragment fragment, String postId) {
        // Only the source id is filled in here; the rest of the post comes from the fetch that the
        // page runs through its query provider.
        Feed p = new Feed();
        p.source.id = postId;
        openFeed(fragment, p);
    }    // openFeedById

    public static void openFeed(LayerFragment fragment, Feed post) {
        openFeedWithCallback(fragment, post, null);
    }    // openFeed

    public static void openFeedWithComment(LayerFragment fragment, Feed post, ValueConsumer<Boolean> callback) {
        Bundle bundle = new Bundle();
        // The comment extra holds the post's own id and is merged into the page arguments by
        // openFeedWithBundle.
        bundle.putString("comment", post.source.id);
        openFeedWithBundle(fragment, post, bundle, callback);
    }    // openFeedWithComment

    public static void openFeedWithCallback(LayerFragment fragment, Feed post, ValueConsumer<Boolean> callback) {
        openFeedWithBundle(fragment, post, null, callback);
    }    // openFeedWithCallback

    public static void openFeedWithBundle(LayerFragment fragment, Feed post, Bundle bundle, ValueConsumer<Boolean> callback) {

        // Without a network connection no page opens and the callback is never called.
        if (!NetworkUtils.checkNetwork(fragment.getContext())) return;

        Bundle args = new Bundle();
        // Caller extras are copied first, so the feeds_provided flag set below is written on top
        // of them.
        if (bundle != null) {
            args.putAll(bundle);
        }
        final FeedPostPage<Feed> page = new FeedPostPage();
        // When the post has a positive creation time it is placed on the page at once and
        // feeds_provided is set; otherwise the page starts empty and only the fetch fills it.
        if (post.source.createdAt > 0) {
            page.feeds.add(post);
            args.putBoolean("feeds_provided", true);
        }
        // fetchFeed does not use the paging argument p, so every query the page makes returns the
        // same single post.
        page.setQueryProvider((p, c) -> fetchFeed(post, page, callback, fragment, p, c));
        fragment.startFragment(page, args);

    }    // openFeedWithBundle

    private static void fetchFeed(Feed post, FeedPostPage<Feed> page, ValueConsumer<Boolean> callback, LayerFragment fragment, Page p, ValueConsumer<List<Feed>> c) {
        // The post is fetched by id alone; the Page argument plays no part here.
        PostApi.getPost(post.source.id).then(new ResponseHandler<Feed>() {
            @Override
            public void onResult(Feed feed) {
                // The page queries no more once the fetched feed reaches the consumer.
                page.setQueryComplete();
                c.accept(Collections.singletonList(feed));
            }

            @Override
            public void failWith(ResponseException e) {
                // The base handler runs first; only error code 30 adds the dialog below, and other
                // failures get nothing more here.
                super.failWith(e);

                // handle special case: feed not found
                if (e.getPayload() instanceof ErrorResponse &&
                        ((ErrorResponse) e.getPayload()).code == 30) {

                    // The callback hears false as soon as the post is known to be missing and true
                    // once the dialog is dismissed, so a caller can receive two calls.
                    if (callback != null) {
                        callback.accept(false);
                    }
                    // The dialog is created inside runOnUiThread because it works with views.
                    fragment.runOnUiThread(() -> {
                        AppDialog.create2(fragment.getContext())
                                .setMessage(R.string.feed_not_found)
                                .enableDefaultButtons()
                                .setOnDismissListener(di -> {
                                    // Any dismissal, by button or otherwise, backs out of the page
                                    // before the callback is told.
                                    page.handleBackPress();
                                    if (callback != null) {
                                        callback.accept(true);
                                    }
                                })
                                .showSafely();
                    });
                }
            }
        });
    }    // fetchFeed

    /**
     * Unlike openFeedWithBundle, this path does no network check and accepts a null feed, in which
     * case the page starts empty.
     */
    public static void openLocationFeed(LayerFragment fragment, String geoId, Feed feed) {
        FeedPostPage<Feed> page = new FeedPostPage();
        Bundle args = new Bundle();

        if (feed != null && feed.source.createdAt > 0) {
            page.feeds.add(feed);
            args.putBoolean("feeds_provided", true);
        }

        // Here the Page argument is passed through, so the page can request successive pages of
        // location posts.
        page.setQueryProvider((p, c) -> fetchLocationFeeds(geoId, fragment, page, p, c));
        fragment.startFragment(page, args);

    }    // openLocationFeed

    private static void fetchLocationFeeds(String geoId, LayerFragment fragment, FeedPostPage<Feed> page, Page p, ValueConsumer<List<Feed>> c) {
        Geo.fetchPostsPaged(geoId, p)
                .then(new ResponseHandler<List<Feed>>() {
                    @Override
                    public void onResult(List<Feed> list) {
                        // The list goes straight to the consumer and the query is not marked
                        // complete, so the page can keep asking for further pages.
                        c.accept(list);
                    }

                    @Override
                    public void failWith(ResponseException e) {
                        super.failWith(e);

                        // handle special case: no feed videos available
                        if (e.getPayload() instanceof ErrorResponse &&
                                ((ErrorResponse) e.getPayload()).code == 30) {

                            // This path has no callback; dismissing the dialog only backs out of
                            // the page.
                            fragment.runOnUiThread(() -> {
                                AppDialog.create2(fragment.getContext())
                                        .setMessage(R.string.no_videos_for_location)
                                        .enableDefaultButtons()
                                        .setOnDismissListener(di -> page.handleBackPress())
                                        .showSafely();
                            });
                        }
                    }
                });
    }    // fetchLocationFeeds

    @Override
    public void onFragmentCreated(View view, Bundle bundle) {
        super.onFragmentCreated(view, bundle);

        // Integer.MAX_VALUE leaves no practical cap on how many items paging can add.
        setMaxItems(Integer.MAX_VALUE);
        mProgressIndicator.setSingleTimeline(true);
    }    // onFragmentCreated

    @Override
    public boolean onClosePage() {
        Logger.debug(TAG, "onClosePage { this: " + this + ", container: " + getNavigationParent() + " }");
        AnalyticsHelper.logEvent("Post", "Close");

        // The shared player is reset before finish2 so that playback does not carry on after the
        // page closes.
        PlayerPager.getInstance().reset();    // reset player
        finish2();
        // Returning true reports the close as handled.
        return true;
    }    // onClosePage

}
// FeedPostPage
