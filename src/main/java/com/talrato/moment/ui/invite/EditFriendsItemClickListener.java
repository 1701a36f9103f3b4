package com.talrato.moment.ui.invite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.talrato.moment.model.Contact;

/** A friend's row on the friends page: a tap hides the friend, or shows a hidden one again. */
class EditFriendsItemClickListener implements AdapterView.OnItemClickListener {
  private final EditFriendsPage page;

  EditFriendsItemClickListener(EditFriendsPage page) {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Contact friend = (Contact) parent.getItemAtPosition(position);
    friend.hidden = !friend.hidden;
    ((CheckedTextView) view).setChecked(!friend.hidden);
  }
}
