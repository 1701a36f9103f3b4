package com.talrato.moment.ui.inbox;

import android.view.View;

/**
 * The title bar's next button: a new mail, to friends picked on the friend list.
 */
final class InboxNextClickListener implements View.OnClickListener {
	private final InboxPage page;

	InboxNextClickListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		FriendsPage.show(page);
	}
}
