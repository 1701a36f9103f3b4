/*
 * Presenter whose adapter builds one FeedListPage per item, each from a clone of the presenter's
 * arguments plus its item and position. Preloaded feeds go into a page in one of two ways. When
 * the preload count matches the page count minus two, each page gets the feeds for its own
 * position. Otherwise only the default page gets them, taking position 0's feeds. Each page sends
 * its queries back to the presenter's query strategy together with that page and its item.
 */
package com.talrato.moment.ui.post;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.model.feed.Feed;

import org.parceler.Parcels;

import java.util.List;

public class FeedPresenter<ItemType, PageType> extends PostCubePresenter<ItemType, PageType> {
  private static final String TAG63 = "f";//$NON-NLS-1$

  @Override
  public PostPageAdapter<ItemType, PageType> createPageAdapter() {
    return new FeedPageAdapter<>(this, this.items);
  }

  /**
   * Page adapter whose createFragment returns exactly the page that createPage builds.
   */
  static class FeedPageAdapter<ItemType, PageType> extends PostPageAdapter<ItemType, PageType> {

    @Override
    public Fragment createFragment(int position) {
      return createPage(position);
    }

    public FeedPageAdapter(PostCubePresenter presenter, List<ItemType> items) {
      super(presenter, items);
    }

    @Override
    public PostPage<PageType> createPage(int position) {
      FeedListPage listPage = new FeedListPage<PageType>();
      ItemType item = presenter.getItem(position);
      // The Bundle is cloned so that per-page keys such as page_item and page_position do not land
      // in the presenter's own arguments, which every page starts from.
      Bundle args = (Bundle) presenter.getArguments().clone();
      args.putParcelable("page_item", Parcels.wrap(item));//$NON-NLS-1$
      args.putInt("page_position", position);//$NON-NLS-1$
      Logger.debug(TAG63, "- " + position + ", page_count: " + getCount() + ", preload_pages: " + presenter.getPreloadFeedsCount());//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
      // Preload feeds are handed over when getPreloadFeedsCount() equals the page count minus two, for
      // example 4 with 6 pages. Otherwise only the default page receives them, and it always takes
      // the feeds for position 0.
      if (presenter.getPreloadFeedsCount() == getCount() - 2) {
        List<Feed> feeds = presenter.getPreloadFeeds(position);
        if (!feeds.isEmpty()) {
          listPage.feeds.addAll(feeds);
          // feeds_provided is set only when feeds were actually added; an empty preload leaves the
          // key out of this page's copy unless the presenter's arguments already carry it.
          args.putBoolean("feeds_provided", true);//$NON-NLS-1$
        }
        // Without auto-advance the page is marked query-complete at once, whether or not any feeds
        // were added.
        if (!presenter.autoAdvance)
          listPage.setQueryComplete();
      }
      else if (position == args.getInt("default_page")) {//$NON-NLS-1$
        List<Feed> list = presenter.getPreloadFeeds(0);
        Logger.debug(TAG63,
                "- " + position + " added to default page: " +//$NON-NLS-1$//$NON-NLS-2$
                        Stream.fromList(list).map(FeedPageAdapter::getFeedSourceId).collect(Collectors.toList()));
        if (!list.isEmpty()) {
          listPage.feeds.addAll(list);
          args.putBoolean("feeds_provided", true);//$NON-NLS-1$
        }
        if (!presenter.autoAdvance)
          listPage.setQueryComplete();
      }
      // last_read is stored only when a provider is set and it returns a positive timestamp; zero
      // or a negative value leaves the key out.
      if (presenter.lastReadProvider != null) {
        long last_read = presenter.lastReadProvider.onLastReadTimestampProvide(item);
        if (last_read > 0)
          args.putLong("last_read", last_read);//$NON-NLS-1$
      }
      listPage.setArguments(args);
      // The lambda captures this page and its item, so every query the page makes reaches the
      // presenter's strategy with them.
      listPage.setQueryProvider((page, callback) -> onQuery2(listPage, item, page, callback));
      return listPage;
    }

    private static String getFeedSourceId(Feed f) {
      return f.source.id;
    }

    private void onQuery2(FeedListPage listPage, ItemType item, Page page, ValueConsumer callback) {
      presenter.getQueryStrategy().onQuery(listPage, item, page, callback);
    }
  }

}
