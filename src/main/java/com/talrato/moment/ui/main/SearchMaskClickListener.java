package com.talrato.moment.ui.main;

import android.view.View;

/**
 * A tap on the mask over the list while searching ends the search.
 */
final class SearchMaskClickListener implements View.OnClickListener {
	private final AnimationPage page;

	SearchMaskClickListener(AnimationPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.clearSearch();
	}
}
