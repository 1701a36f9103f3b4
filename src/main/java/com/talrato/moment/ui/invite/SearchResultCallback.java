package com.talrato.moment.ui.invite;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.Contact;

import java.util.List;

/**
 * The friend search's results: the users found join the page's list (each once), the spinner
 * goes, and the list is shown again.
 */
class SearchResultCallback implements ResultCallback<List<Contact>> {
  private final SearchPage page;

  SearchResultCallback(SearchPage page) {
    this.page = page;
  }

  @Override
  public void onResult(List<Contact> users) {
    page.runOnUi(() -> {
      page.searching = false;
      page.selectedFriends.addAll(users);
      page.header.setVisibility(android.view.View.GONE);
      if (page.isAdded()) page.refreshTab();
    });
  }
}
