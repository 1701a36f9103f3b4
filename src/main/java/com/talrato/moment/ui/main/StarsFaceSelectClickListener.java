package com.talrato.moment.ui.main;

import android.view.View;

/**
 * On the face tab, a stars face opens the stars page.
 */
final class StarsFaceSelectClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	StarsFaceSelectClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.openStarsPage();
	}
}
