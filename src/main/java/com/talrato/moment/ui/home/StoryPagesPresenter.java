/*
 * Builds one StoryFeedPage per story for the post cube pager. Each page gets a clone of the
 * presenter's arguments plus its story and position, may be seeded with preloaded feeds, and
 * routes its later queries through the presenter's query strategy.
 */
package com.talrato.moment.ui.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.PostPage;

import java.util.List;

import org.parceler.Parcels;

public class StoryPagesPresenter<T extends BaseStory> extends PostCubePresenter<T, Object> {

    private static final String TAG = "";

    @Override
    public PostPageAdapter<T, Object> createPageAdapter() {
        return new StoryPagerAdapter<>(this, items);
    }

    static class StoryPagerAdapter<T extends BaseStory> extends PostCubePresenter.PostPageAdapter<T, Object> {

        public StoryPagerAdapter(PostCubePresenter<T, Object> presenter, List<T> items) {
            super(presenter, items);
        }

        @Override
        public PostPage createPage(int position) {
            StoryFeedPage page = new StoryFeedPage();
            final BaseStory item = presenter.getItem(position);
            // The bundle is cloned so per-page keys do not leak into the presenter's arguments or
            // into other pages.
            Bundle args = (Bundle) presenter.getArguments().clone();
            args.putParcelable("page_item", Parcels.wrap(item));
            args.putInt("page_position", position);
            Logger.debug(TAG, "- " + position + ", preload: " + presenter.getPreloadFeedsCount() +
                    ", count: " + getCount());
            // When the preload count equals the page count minus two, each page takes the
            // preloaded feeds for its own position. For example, with 5 pages and 3 preloaded,
            // page 2 gets getPreloadFeeds(2). Otherwise only the default page is seeded, and it
            // uses the feeds at index 0.
            if (presenter.getPreloadFeedsCount() == getCount() - 2) {
                List<Feed> feeds = presenter.getPreloadFeeds(position);
                if (!feeds.isEmpty()) {
                    page.feeds.addAll(feeds);
                    args.putBoolean("feeds_provided", true);
                }
                // setQueryComplete runs even when the preloaded list is empty. feeds_provided is
                // set only for a non-empty list.
                page.setQueryComplete();
            } else if (position == args.getInt("default_page")) {
                List<Feed> feeds = presenter.getPreloadFeeds(0);
                Logger.debug(TAG, "- " + position + " added to default page: " + Stream.fromList(feeds).map(StoryPagerAdapter::getSourceId).collect(Collectors.toList()));
                if (!feeds.isEmpty()) {
                    page.feeds.addAll(feeds);
                    args.putBoolean("feeds_provided", true);
                }
                page.setQueryComplete();
            }
            final long lastRead = item.getLastReadTime(presenter.getContext());
            Logger.debug(TAG, "- " + position + ", read: " + lastRead + ", item: " + item);
            // last_read is added only for positive times, so a zero read time leaves the key
            // absent.
            if (lastRead > 0) {
                args.putLong("last_read", lastRead);
            }

            page.setArguments(args);
            // The provider captures this page and its story, so each page's queries reach the
            // strategy with its own item.
            page.setQueryProvider((p, consumer) -> onFeedsQueried(page, item, p, consumer));
            return page;
        }

        private static String getSourceId(Feed feed) {
            return feed.source.id;
        }

        /**
         * Casts the presenter's strategy to PostCubePresenter.QueryStrategy. A strategy of another
         * type throws ClassCastException here.
         */
        private void onFeedsQueried(StoryFeedPage page, BaseStory item, Page p, ValueConsumer consumer) {
            ((PostCubePresenter.QueryStrategy) presenter.getQueryStrategy()).onQuery(page, item, p, consumer);
        }

        @Override
        public Fragment createFragment(int position) {
            // Delegates to createPage, so both entry points build pages the same way.
            return createPage(position);
        }
    }
}
