package com.talrato.moment.ui.main;

import android.view.View;
import com.talrato.moment.ui.main.face.TalratoFriendsPage;

/**
 * On the face tab, the empty friends slot opens the friends page.
 */
final class FriendsFaceEmptyClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	FriendsFaceEmptyClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		TalratoFriendsPage.show((MainPage) page.getParentFragment());
	}
}
