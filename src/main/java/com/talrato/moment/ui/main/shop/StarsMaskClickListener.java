package com.talrato.moment.ui.main.shop;

import android.view.View;

/**
 * A tap on the mask over the stars while searching ends the search.
 */
final class StarsMaskClickListener implements View.OnClickListener {
	private final ShopTalratoStarsPage page;

	StarsMaskClickListener(ShopTalratoStarsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.onSearchClosed();
	}
}
