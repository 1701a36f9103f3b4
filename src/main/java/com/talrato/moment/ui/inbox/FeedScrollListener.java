package com.talrato.moment.ui.inbox;

import com.talrato.moment.comp.ScrollStateListener;
import com.talrato.moment.comp.TwoWayListView;

/**
 * Keeps the scroll state of a list of the feed: rows are redrawn with their progress only while it
 * rests.
 */
final class FeedScrollListener implements ScrollStateListener {
	private final InboxFeedPage page;

	FeedScrollListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(TwoWayListView view, int scrollState) {
		page.scrollState = scrollState;
	}

	@Override
	public void onScroll(TwoWayListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
