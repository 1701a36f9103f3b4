package com.talrato.moment.ui.inbox;

import android.view.View;

/**
 * The navigator's next, where the inbox takes replies: a reply, as the reply button makes.
 */
final class NavigatorReplyClickListener implements View.OnClickListener {
	private final InboxFeedPage page;

	NavigatorReplyClickListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		new ReplyButtonClickListener(page).onClick(v);
	}
}
