package com.talrato.moment.ui.share;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talrato.moment.model.Contact;

/**
 * A tap on a following of the followings tab chooses the user, or takes back the choice; a choice
 * made among search results ends the search.
 */
class FollowingClickListener implements AdapterView.OnItemClickListener {
  private final ShareFollowingsPage page;

  FollowingClickListener(ShareFollowingsPage page) {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Contact user = (Contact) parent.getItemAtPosition(position);
    if (user == ShareFollowingsPage.blankPlaceholder) return;
    if (!page.chosenUsers.remove(user)) page.chosenUsers.add(user);

    if (!page.chosenPanel.searchBox.isClosed()) page.chosenPanel.searchBox.close();
    else ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    page.refreshChosenList();
  }
}
