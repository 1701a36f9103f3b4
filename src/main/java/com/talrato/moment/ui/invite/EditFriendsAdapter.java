package com.talrato.moment.ui.invite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.talrato.moment.model.Contact;

import java.util.List;

/** The friends being edited: a row per friend, by name, ticked while the friend is shown (not hidden). */
class EditFriendsAdapter extends ArrayAdapter<Contact> {

  EditFriendsAdapter(EditFriendsPage page, List<Contact> friends) {
    super(page.getActivity(), android.R.layout.simple_list_item_multiple_choice, friends);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
    Contact friend = getItem(position);
    view.setText(friend.displayName.isEmpty() ? friend.name : friend.displayName);
    view.setChecked(!friend.hidden);
    return view;
  }
}
