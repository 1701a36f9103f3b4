package com.talrato.moment.ui.inbox;

import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the friend list's first row shown and its offset, which a rebuilt list returns to.
 */
final class FriendsScrollListener implements AbsListView.OnScrollListener {
	private final FriendsPage page;

	FriendsScrollListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		page.scrollState.position = firstVisibleItem;
		page.scrollState.top = first != null ? first.getTop() - view.getPaddingTop() : 0;
	}
}
