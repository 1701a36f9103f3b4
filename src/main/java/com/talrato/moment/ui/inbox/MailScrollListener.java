package com.talrato.moment.ui.inbox;

import android.widget.AbsListView;

/**
 * Keeps the mail list's scroll state: mail progress redraws its row only while the list rests.
 */
final class MailScrollListener implements AbsListView.OnScrollListener {
	private final InboxFeedPage page;

	MailScrollListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		page.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
