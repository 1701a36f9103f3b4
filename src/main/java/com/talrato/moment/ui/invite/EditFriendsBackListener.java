package com.talrato.moment.ui.invite;

import android.view.View;

/** The friends page's back button: leaves the page as the back key does. */
class EditFriendsBackListener implements View.OnClickListener {
  private final EditFriendsPage page;

  EditFriendsBackListener(EditFriendsPage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    page.consumesBackPress();
  }
}
