package com.talrato.moment.ui.share;

import android.view.View;
import android.widget.AbsListView;

/**
 * The followings tab's list: whether it is scrolling, how many rows it is scrolled past, and,
 * while it shows all the followings, where it was scrolled to, for showAllFollowings to come back to.
 */
class FollowingsScrollListener implements AbsListView.OnScrollListener {
  private final ShareFollowingsPage page;

  FollowingsScrollListener(ShareFollowingsPage page) {
    this.page = page;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    page.scrolling = scrollState != SCROLL_STATE_IDLE;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    View top = view.getChildAt(0);
    page.scrollOffset = firstVisibleItem;
    if (page.followings.isEmpty()) {
      page.scrollState.position = firstVisibleItem;
      page.scrollState.top = top != null ? top.getTop() : 0;
    }
  }
}
