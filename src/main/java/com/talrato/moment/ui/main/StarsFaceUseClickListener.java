package com.talrato.moment.ui.main;

import android.view.View;
import com.talrato.moment.model.enums.FaceSource;

/**
 * On the face tab, Use puts the stars face on the focused character.
 */
final class StarsFaceUseClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	StarsFaceUseClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.useFace(FaceSource.STARS);
	}
}
