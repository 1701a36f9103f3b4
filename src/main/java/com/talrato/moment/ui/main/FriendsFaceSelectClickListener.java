package com.talrato.moment.ui.main;

import android.view.View;
import com.talrato.moment.ui.main.face.TalratoFriendsPage;

/**
 * On the face tab, a friend's face opens the friends page.
 */
final class FriendsFaceSelectClickListener implements View.OnClickListener {
	private final FaceSelectionPage page;

	FriendsFaceSelectClickListener(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		TalratoFriendsPage.show((MainPage) page.getParentFragment());
	}
}
