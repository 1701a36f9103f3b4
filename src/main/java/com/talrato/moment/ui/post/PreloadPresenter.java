/*
 * Presenter whose adapter builds one SingleTimelinePage per item from a clone of the presenter's
 * arguments, the item and its position. Each page gets whatever getPreloadFeeds returns for its
 * own position, plus the matching pagination when one exists. Unlike the feed presenter, no
 * preload-count condition applies. Queries from a page go to the presenter's query strategy
 * together with that page and its item.
 */
package com.talrato.moment.ui.post;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.model.feed.Feed;

import org.parceler.Parcels;

import java.util.List;

public class PreloadPresenter<ItemType, PageType> extends PostCubePresenter<ItemType, PageType> {
  private static final String TAG65 = "h";//$NON-NLS-1$

  @Override
  public PostPageAdapter<ItemType, PageType> createPageAdapter() {
    return new PreloadPageAdapter<>(this, this.items);
  }

  static class PreloadPageAdapter<ItemType, PageType> extends PostPageAdapter<ItemType, PageType> {

    @Override
    public Fragment createFragment(int position) {
      return createPage(position);
    }

    public PreloadPageAdapter(PostCubePresenter presenter, List<ItemType> items) {
      super(presenter, items);
    }

    @Override
    public PostPage<PageType> createPage(int position) {
      SingleTimelinePage<PageType> page = new SingleTimelinePage<PageType>();
      ItemType item = presenter.getItem(position);
      Logger.debug(TAG65, "createPage @ " + Integer.toHexString(page.hashCode()) + " { position: " + position + ", item: " + item + " } ");//$NON-NLS-1$//$NON-NLS-2$
      Bundle args = (Bundle) presenter.getArguments().clone();
      args.putInt("page_position", position);//$NON-NLS-1$
      // A feeds_provided flag inherited from the presenter's arguments is kept only for the
      // default page. Other pages get it back only if their own preload below is non-empty.
      if (position != args.getInt("default_page") && args.containsKey("feeds_provided"))//$NON-NLS-1$//$NON-NLS-2$
        args.remove("feeds_provided");//$NON-NLS-1$
      args.putParcelable("page_item", Parcels.wrap(item));//$NON-NLS-1$
      Logger.debug(TAG65, "- " + position + ", page_count: " + getCount() + ", preload_pages: " + presenter.getPreloadFeedsCount());
      List<Feed> feeds = presenter.getPreloadFeeds(position);
      Logger.debug(TAG65, "- getPreloadFeeds @ " + position + ", feeds: " + feeds.size());
      if (!feeds.isEmpty()) {
        page.feeds.addAll(feeds);
        args.putBoolean("feeds_provided", true);//$NON-NLS-1$
        // Pagination is looked up only when feeds were added, and a null result leaves the page's
        // own pagination untouched.
        Page<PageType> current = presenter.getPreloadPagination(position);
        if (current != null)
          page.setPagination(current);
      }
      page.setArguments(args);
      page.setQueryProvider((p, f) -> onQuery3(page, item, p, f));
      return page;
    }

    private void onQuery3(SingleTimelinePage<PageType> page, ItemType item, Page p, ValueConsumer f) {
      presenter.getQueryStrategy().onQuery(page, item, p, f);
    }
  }

}
