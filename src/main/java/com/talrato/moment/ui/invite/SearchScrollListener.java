package com.talrato.moment.ui.invite;

import android.view.View;
import android.widget.AbsListView;

/** The friend search's list: where it was scrolled to, for refreshTab to come back to. */
class SearchScrollListener implements AbsListView.OnScrollListener {
  private final SearchPage page;

  SearchScrollListener(SearchPage page) {
    this.page = page;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    View top = view.getChildAt(0);
    page.scrollPosition.position = firstVisibleItem;
    page.scrollPosition.top = top != null ? top.getTop() : 0;
  }
}
