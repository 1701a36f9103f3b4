package com.talrato.moment.ui.inbox;

import android.widget.AbsListView;

/**
 * Keeps the inbox list's first row shown; the record button rests while the list moves and
 * pulses again when it stops.
 */
final class InboxScrollListener implements AbsListView.OnScrollListener {
	private final InboxPage page;

	InboxScrollListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) InboxPage.stopRecordPulse(page);
		else if (page.isResumed()) page.startRecordPulse();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		page.position = firstVisibleItem;
	}
}
