package com.talrato.moment.ui.inbox;

import com.talrato.moment.Talrato;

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
		Talrato.core.mails.fetchThen(this::done);
	}

	private void done() {
		page.listView.onRefreshComplete();
		if (!page.isAdded()) return;
		InboxPage.resetPosition(page);
		page.refresh();
	}
}
