package com.talrato.moment.ui.main;

import android.view.View;
import com.talrato.moment.model.enums.FaceSource;

/**
 * On the face tab, Use puts the custom face on the focused character.
 */
final class CustomFaceUseClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	CustomFaceUseClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.useFace(FaceSource.CUSTOM);
	}
}
