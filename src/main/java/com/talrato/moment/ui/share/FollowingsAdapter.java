package com.talrato.moment.ui.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrato.moment.model.Contact;

import java.util.List;

/**
 * The followings tab's list: each user followed, checked when chosen. The blank placeholder that
 * heads the full list is an empty row that can't be chosen.
 */
class FollowingsAdapter extends ArrayAdapter<Contact> {
  private final ShareFollowingsPage page;

  FollowingsAdapter(Fragment fragment, ShareFollowingsPage page, List<Contact> users) {
    super(fragment.getActivity(), android.R.layout.simple_list_item_multiple_choice, users);
    this.page = page;
  }

  /** The name a contact shows: their display name, or their name when they have none. */
  static String nameOf(Contact contact) {
    return contact.displayName.isEmpty() ? contact.name : contact.displayName;
  }

  @Override
  public boolean isEnabled(int position) {
    return getItem(position) != ShareFollowingsPage.blankPlaceholder;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position) == ShareFollowingsPage.blankPlaceholder ? 1 : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Contact user = getItem(position);
    if (user == ShareFollowingsPage.blankPlaceholder) {
      TextView blank = convertView != null ? (TextView) convertView : new TextView(getContext());
      blank.setText(user.id);
      return blank;
    }
    CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
    row.setText(nameOf(user));
    row.setChecked(page.chosenUsers.contains(user));
    return row;
  }
}
