package com.talrato.moment.ui.main;

import com.talrato.moment.widget.OnSearchListener;

/**
 * The animation search bar: the list shows the animations matching the submitted words, and the
 * search mask goes away.
 */
final class AnimationSearchListener implements OnSearchListener {
	private final AnimationPage page;

	AnimationSearchListener(AnimationPage page) {
		this.page = page;
	}

	@Override
	public void onSearch(String text) {
		page.reloadList(text);
		page.clearSearch();
	}
}
