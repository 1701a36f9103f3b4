package com.talrato.moment.ui.main.shop;

import com.talrato.moment.widget.OnSearchListener;

/**
 * The shop's stars search: the grid shows the stars matching the words, and the search mask goes.
 */
final class StarsSearchListener implements OnSearchListener {
	private final ShopTalratoStarsPage page;

	StarsSearchListener(ShopTalratoStarsPage page) {
		this.page = page;
	}

	@Override
	public void onSearch(String text) {
		page.loadStars(text);
		page.onSearchClosed();
	}
}
