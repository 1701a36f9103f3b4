package com.talrato.moment.ui.share;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.talrato.moment.model.Contact;
import com.talrato.moment.model.Inbox;

import java.util.ArrayList;
import java.util.List;

/** The inbox tab's list of the user's inboxes, the one to send to checked. */
class InboxAdapter extends ArrayAdapter<Inbox> {
  private final ShareInboxPage page;

  InboxAdapter(ShareInboxPage page, List<Inbox> inboxes) {
    super(page.getActivity(), android.R.layout.simple_list_item_single_choice, inboxes);
    this.page = page;
  }

  /** An inbox's title, or the names of the people in it when it has none. */
  static String titleOf(Inbox inbox) {
    if (!inbox.title.isEmpty()) return inbox.title;
    List<String> names = new ArrayList<>();
    for (Contact member : inbox.members) names.add(FollowingsAdapter.nameOf(member));
    return TextUtils.join(", ", names);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
    Inbox inbox = getItem(position);
    row.setText(titleOf(inbox));
    row.setChecked(inbox == page.selectedInbox);
    return row;
  }
}
