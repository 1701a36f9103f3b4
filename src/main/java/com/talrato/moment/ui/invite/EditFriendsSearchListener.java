package com.talrato.moment.ui.invite;

import com.talrato.moment.model.Contact;
import com.talrato.moment.widget.OnSearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The friends page's search bar: the friends whose names hold the text; no text, all of them. */
class EditFriendsSearchListener implements OnSearchListener {
  private final EditFriendsPage page;

  EditFriendsSearchListener(EditFriendsPage page) {
    this.page = page;
  }

  @Override
  public void onSearch(String text) {
    String query = text.trim().toLowerCase(Locale.ROOT);
    if (query.isEmpty()) {
      page.refreshList();
      return;
    }
    List<Contact> found = new ArrayList<>();
    for (Contact friend : page.friends) {
      if (friend.name.toLowerCase(Locale.ROOT).contains(query) || friend.displayName.toLowerCase(Locale.ROOT).contains(query)) found.add(friend);
    }
    page.showFriends(found);
  }
}
