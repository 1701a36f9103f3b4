package com.talrato.moment.ui.main.face;

import android.widget.AbsListView;

/**
 * Keeps where the friends grid is, so it opens there again.
 */
final class FriendsScrollListener implements AbsListView.OnScrollListener {
	private final TalratoFriendsPage page;

	FriendsScrollListener(TalratoFriendsPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		page.listState.position = firstVisibleItem;
	}
}
