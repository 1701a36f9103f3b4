package com.talrato.moment.ui.inbox;

import com.talrato.moment.Talrato;

/**
 * The mail list pulled down: the mails are fetched, then the list shows the inbox's mails again.
 */
final class MailRefreshListener implements com.talrato.moment.widget.TalratoListView.OnRefreshListener {
	private final InboxFeedPage page;

	MailRefreshListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onRefresh() {
		Talrato.core.mails.fetchThen(this::done);
	}

	private void done() {
		page.listView.onRefreshComplete();
		if (page.getView() != null) page.adapter.reload();
	}
}
