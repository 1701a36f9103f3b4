package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.model.Inbox;

/**
 * The inbox list's events, heard while its view stands (shown or hidden under a feed): mails and
 * inboxes that change rebuild the list, a relationship change marks new friend requests, a
 * network change redraws the rows, and OpenInbox opens the inbox it carries.
 */
final class InboxEventReceiver extends BroadcastReceiver {
	private final InboxPage page;

	InboxEventReceiver(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		switch (intent.getAction()) {
			case "com.talrato.moment.MailsArrival":
			case "com.talrato.moment.InboxDeleted":
			case "com.talrato.moment.InboxUpdated":
				page.refresh();
				break;
			case "com.talrato.moment.UpdateRelationship":
				InboxPage.markHasRequests(page);
				page.adapter.notifyDataSetChanged();
				break;
			case "com.talrato.moment.NetworkStateChanged":
				page.adapter.notifyDataSetChanged();
				break;
			case "com.talrato.moment.OpenInbox":
				InboxPage.openInbox(page, (Inbox) intent.getParcelableExtra("data"));
				break;
		}
	}
}
