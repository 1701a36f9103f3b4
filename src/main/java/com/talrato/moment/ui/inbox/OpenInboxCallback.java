package com.talrato.moment.ui.inbox;

import com.talrato.moment.Talrato;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.widget.LoadingOverlay;

import java.util.List;

/**
 * The fetch before a pending inbox ("open_inbox") opens: the loading ends, the pending action is
 * done, and the inbox of that id, if the mails hold it, opens.
 */
final class OpenInboxCallback extends ResponseHandler<List<Inbox>> {
	private final InboxPage page;
	private final String inboxId;

	OpenInboxCallback(InboxPage page, String inboxId) {
		this.page = page;
		this.inboxId = inboxId;
	}

	@Override
	public void onResult(List<Inbox> result) {
		open();
	}

	@Override
	public void failWith(ResponseException error) {
		open();
	}

	private void open() {
		LoadingOverlay.dismiss();
		AppContext.pendingActions().remove("open_inbox");
		for (Inbox inbox : Talrato.core.mails.getInboxes()) {
			if (inbox.id.equals(inboxId)) {
				InboxPage.openInbox(page, inbox);
				return;
			}
		}
	}
}
