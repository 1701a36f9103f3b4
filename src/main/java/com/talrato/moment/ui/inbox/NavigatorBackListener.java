package com.talrato.moment.ui.inbox;

import android.view.View;

/**
 * The navigator's back: the feed closes, back to the inbox list.
 */
final class NavigatorBackListener implements View.OnClickListener {
	private final InboxFeedPage page;

	NavigatorBackListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.consumesBackPress();
	}
}
