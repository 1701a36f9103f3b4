package com.talrato.moment.ui.inbox;

import com.talrato.moment.Talrato;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.List;

/**
 * The inbox list pulled down: the mails are fetched, then the list is built again from its top.
 */
final class InboxRefreshListener implements com.talrato.moment.widget.TalratoListView.OnRefreshListener {
	private final InboxPage page;

	InboxRefreshListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onRefresh() {
		Talrato.core.mails.fetch(new ResponseHandler<List<Inbox>>() {
			@Override
			public void onResult(List<Inbox> result) {
				done();
			}

			@Override
			public void failWith(ResponseException error) {
				done();
			}
		});
	}

	private void done() {
		page.listView.onRefreshComplete();
		if (!page.isAdded()) return;
		InboxPage.resetPosition(page);
		page.refresh();
	}
}
