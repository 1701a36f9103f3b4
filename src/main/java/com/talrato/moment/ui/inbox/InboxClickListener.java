package com.talrato.moment.ui.inbox;

import android.view.View;
import android.widget.AdapterView;

import com.talrato.moment.model.Inbox;

/**
 * A tap on the inbox list: the friends row on top opens the friend list, an inbox its mails.
 */
final class InboxClickListener implements AdapterView.OnItemClickListener {
	private final InboxPage page;

	InboxClickListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Inbox inbox = (Inbox) parent.getItemAtPosition(position);
		if (inbox == null) return;
		if ("-1".equals(inbox.id)) FriendsPage.show(page);
		else InboxPage.openInbox(page, inbox);
	}
}
