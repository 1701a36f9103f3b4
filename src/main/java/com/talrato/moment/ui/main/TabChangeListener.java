package com.talrato.moment.ui.main;

import com.talrato.moment.base.tab.TalratoTabBar;

/**
 * A studio tab that opens takes in the shop's new items of its kind.
 */
final class TabChangeListener implements com.talrato.moment.base.tab.TabChangeListener {
	private final MainPage page;
	private final TalratoTabBar tabBar;

	TabChangeListener(MainPage page, TalratoTabBar tabBar) {
		this.page = page;
		this.tabBar = tabBar;
	}

	@Override
	public void onTabChanged(String tabTag) {
		page.applyTabItems(tabTag);
	}
}
