package com.talrato.moment.ui.main.face;

import android.widget.AbsListView;

/**
 * Keeps where the stars grid is, so it opens there again.
 */
final class StarsScrollListener implements AbsListView.OnScrollListener {
	private final TalratoStarsPage page;

	StarsScrollListener(TalratoStarsPage page) {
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
