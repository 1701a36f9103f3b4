package com.talrato.moment.ui.main;

import android.view.View;

/**
 * On the face tab, the empty stars slot opens the stars page.
 */
final class StarsFaceEmptyClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	StarsFaceEmptyClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.openStarsPage();
	}
}
