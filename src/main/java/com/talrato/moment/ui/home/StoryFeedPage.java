/*
 * Reorders the feeds handed to a story page. It sorts a copy newest first and, for place stories,
 * passes it through FeedUtils.limitConsecutivePosts. It then keeps at most maxItems of the newest
 * and reverses the list so it runs oldest to newest. The result is written back into the caller's
 * list.
 */
package com.talrato.moment.ui.home;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.sdk.model.story.PlaceStory;
import com.talrato.moment.ui.post.PostClosingPage;
import com.talrato.moment.util.FeedUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

public class StoryFeedPage extends PostClosingPage<Object> {

    private static final String TAG = "";

    @Override
    public void notifyItemsChanged(List<Feed> sourceFeeds) {
        List<Feed> feeds = Lists.newArrayList(sourceFeeds);
        FeedUtils.sortNewestFirst(feeds);

        BaseStory story = Parcels.unwrap(getArguments().getParcelable("page_item"));
        if (story instanceof PlaceStory)
            feeds = FeedUtils.limitConsecutivePosts(feeds);
        if (feeds.size() > maxItems) {
            feeds = feeds.subList(0, maxItems);
        }

        // Reversal comes after truncation. With maxItems 3 and five feeds, the three newest are
        // kept and placed oldest first.
        Collections.reverse(feeds);
        sourceFeeds.clear();
        sourceFeeds.addAll(feeds);
        Logger.debug(TAG, "onHandleFeeds(reversed): " + Stream.fromList(sourceFeeds).map(StoryFeedPage::describeFeed).collect(Collectors.toList()));
    }

    private static String describeFeed(Feed feed) { return "\n" + feed.source.id + ":" + feed.source.createdAt; }
}
