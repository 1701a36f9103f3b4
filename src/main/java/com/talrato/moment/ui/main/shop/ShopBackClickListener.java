package com.talrato.moment.ui.main.shop;

import android.view.View;

/**
 * The shop's back button leaves it as the back key does.
 */
final class ShopBackClickListener implements View.OnClickListener {
	private final ShopPage page;

	ShopBackClickListener(ShopPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.consumesBackPress();
	}
}
