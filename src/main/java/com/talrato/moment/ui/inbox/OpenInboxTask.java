package com.talrato.moment.ui.inbox;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.model.Inbox;

/**
 * Opens an inbox's mails (InboxFeedPage) over the inbox list, while the list is still there.
 */
final class OpenInboxTask implements Runnable {
	private final InboxPage page;
	private final Inbox inbox;

	OpenInboxTask(InboxPage page, Inbox inbox) {
		this.page = page;
		this.inbox = inbox;
	}

	@Override
	public void run() {
		if (page.isAdded()) InboxFeedPage.show((TalratoActivity) page.getActivity(), inbox);
	}
}
