package com.talrato.moment.ui.main.shop;

import android.widget.AbsListView;

/**
 * Keeps where the shop's stars grid is, so it opens there again.
 */
final class StarsScrollListener implements AbsListView.OnScrollListener {
	private final ShopTalratoStarsPage page;

	StarsScrollListener(ShopTalratoStarsPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		page.listPosition.position = firstVisibleItem;
	}
}
