package com.talrato.moment.ui.main.face;

import com.talrato.moment.widget.OnSearchListener;

/**
 * The stars search: the grid shows the stars whose faces match the words.
 */
final class StarsSearchListener implements OnSearchListener {
	private final TalratoStarsPage page;

	StarsSearchListener(TalratoStarsPage page) {
		this.page = page;
	}

	@Override
	public void onSearch(String text) {
		page.filterItems(text);
	}
}
