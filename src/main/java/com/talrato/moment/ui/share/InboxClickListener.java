package com.talrato.moment.ui.share;

import android.view.View;
import android.widget.AdapterView;

import com.talrato.moment.model.Inbox;

/** A tap on an inbox of the inbox tab selects it to send to, or, when it was selected, no inbox. */
class InboxClickListener implements AdapterView.OnItemClickListener {
  private final ShareInboxPage page;

  InboxClickListener(ShareInboxPage page) {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Inbox inbox = (Inbox) parent.getItemAtPosition(position);
    page.selectedInbox = inbox == page.selectedInbox ? null : inbox;
    page.refresh();
  }
}
