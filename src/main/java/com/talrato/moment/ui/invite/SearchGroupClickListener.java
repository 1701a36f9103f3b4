package com.talrato.moment.ui.invite;

import android.view.View;
import android.widget.ExpandableListView;

/** The friend search's group headers: a tap is taken, so the groups stay open as refreshTab left them. */
class SearchGroupClickListener implements ExpandableListView.OnGroupClickListener {
  private final SearchPage page;

  SearchGroupClickListener(SearchPage page) {
    this.page = page;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    return true;
  }
}
