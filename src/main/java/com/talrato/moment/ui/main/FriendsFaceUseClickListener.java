package com.talrato.moment.ui.main;

import android.view.View;
import com.talrato.moment.model.enums.FaceSource;

/**
 * On the face tab, Use puts the friend's face on the focused character.
 */
final class FriendsFaceUseClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	FriendsFaceUseClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.useFace(FaceSource.FRIENDS);
	}
}
