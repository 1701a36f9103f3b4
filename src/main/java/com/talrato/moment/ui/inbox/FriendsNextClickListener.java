package com.talrato.moment.ui.inbox;

import android.view.View;

/**
 * The title bar's next button: on, as the send button goes, once friends are picked.
 */
final class FriendsNextClickListener implements View.OnClickListener {
	private final FriendsPage page;

	FriendsNextClickListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.replyButton.isEnabled()) page.replyButton.performClick();
	}
}
