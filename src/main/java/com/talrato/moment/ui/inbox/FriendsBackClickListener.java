package com.talrato.moment.ui.inbox;

import android.view.View;

/**
 * The title bar's back button: the friend list closes, as for the back key.
 */
final class FriendsBackClickListener implements View.OnClickListener {
	private final FriendsPage page;

	FriendsBackClickListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.consumesBackPress();
	}
}
