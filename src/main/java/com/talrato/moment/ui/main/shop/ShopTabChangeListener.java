/*
 * Forwards each tab change to the shop page's product refresh, passing the new tab's tag.
 */
package com.talrato.moment.ui.main.shop;

import com.talrato.moment.base.tab.TabChangeListener;
import com.talrato.moment.base.tab.TalratoTabBar;

/**
 * A shop tab that opens loads its new products.
 */
final class ShopTabChangeListener implements TabChangeListener {
	private final ShopPage page;
	private final TalratoTabBar tabBar;

	ShopTabChangeListener(ShopPage page, TalratoTabBar tabBar) {
		this.page = page;
		this.tabBar = tabBar;
	}

	@Override
	public void onTabChanged(String tabTag) {
		// Called on every change, so returning to a tab loads its products again.
		page.updateProducts(tabTag);
	}
}
