package com.talrato.moment.ui.invite;

import com.talrato.moment.widget.OnSearchListener;

/** The friend search's search bar: the text becomes the query, one of the recent ones, and is searched. */
class SearchQueryListener implements OnSearchListener {
  private final SearchPage page;

  SearchQueryListener(SearchPage page) {
    this.page = page;
  }

  @Override
  public void onSearch(String text) {
    page.query = text.trim();
    if (!page.query.isEmpty()) page.recentQueries.add(page.query);
    page.searching = true;
    page.search();
  }
}
