package com.talrato.moment.ui.main;

import android.view.View;

/**
 * On the face tab, a custom face opens the custom faces page.
 */
final class CustomFaceSelectClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	CustomFaceSelectClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.openCustomFacePage();
	}
}
