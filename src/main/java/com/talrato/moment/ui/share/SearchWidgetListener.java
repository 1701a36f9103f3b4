package com.talrato.moment.ui.share;

import android.view.View;

import com.talrato.moment.model.Contact;
import com.talrato.moment.widget.WidgetListener;

import java.util.Locale;

/**
 * The followings tab's search box: its text filters the followings by name (no text, all of
 * them); once closed, the full list comes back, and the box's cover with it.
 */
class SearchWidgetListener implements WidgetListener {
  private final ShareFollowingsPage page;

  SearchWidgetListener(ShareFollowingsPage page) {
    this.page = page;
  }

  @Override
  public void onStateChanged(View widget, boolean opened) {
    if (!opened) {
      page.followings.clear();
      page.showAllFollowings();
    }
    page.setChosenPanelVisible(false);
  }

  @Override
  public void onTextChanged(View widget, String text) {
    page.followings.clear();
    String query = text.trim().toLowerCase(Locale.ROOT);
    if (query.isEmpty()) {
      page.showAllFollowings();
      return;
    }
    for (Contact user : page.allFollowings) {
      if (FollowingsAdapter.nameOf(user).toLowerCase(Locale.ROOT).contains(query)) page.followings.add(user);
    }
    page.showFilteredFollowings(page.followings);
  }
}
