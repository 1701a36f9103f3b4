/*
 * Page that reorders its own feed list each time the list changes. A copy is sorted with
 * FeedUtils.sortNewestFirst, cut to maxItems and reversed, then written back into the same list
 * object. The result is logged as id, place and creation time for each entry.
 */
package com.talrato.moment.ui.post;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.FeedUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class FeedListPage<PageType> extends PostClosingPage<PageType> {
  private static final String TAG64 = "g";//$NON-NLS-1$

  @Override
  public void notifyItemsChanged(List<Feed> feeds) {
    // Working on a copy means the copy, or the subList view of it, still holds its items after
    // feeds.clear() below, so the refill has items to add.
    List<Feed> list = Lists.newArrayList(feeds);
    FeedUtils.sortNewestFirst(list);
    if (list.size() > maxItems)
      list = list.subList(0, maxItems);

    Collections.reverse(list);
    feeds.clear();
    feeds.addAll(list);
    Logger.debug(TAG64, "onHandleFeeds(reversed): " + Stream.fromList(feeds).map(FeedListPage::sendVideoPlayed).collect(Collectors.toList()));//$NON-NLS-1$
  }

  private static String sendVideoPlayed(Feed f) {
    return "\n" + f.source.id + ":" + f.geo.place + ":" + f.source.createdAt;//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
  }

}
