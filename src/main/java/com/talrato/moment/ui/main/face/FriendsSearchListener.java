package com.talrato.moment.ui.main.face;

import com.talrato.moment.widget.OnSearchListener;

/**
 * The friends search: the grid shows the friends whose names hold the words.
 */
final class FriendsSearchListener implements OnSearchListener {
	private final TalratoFriendsPage page;

	FriendsSearchListener(TalratoFriendsPage page) {
		this.page = page;
	}

	@Override
	public void onSearch(String text) {
		page.filterItems(text);
	}
}
