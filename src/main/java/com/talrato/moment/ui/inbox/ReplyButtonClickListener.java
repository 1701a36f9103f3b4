package com.talrato.moment.ui.inbox;

import android.content.Intent;
import android.view.View;

import com.talrato.moment.base.AppContext;

/**
 * The reply button: playback pauses and the app's studio opens (launchStudio) to record a reply to
 * the inbox ("inbox").
 */
final class ReplyButtonClickListener implements View.OnClickListener {
	private final InboxFeedPage page;

	ReplyButtonClickListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.pausePlayback();
		AppContext.broadcasts().broadcast(new Intent("com.talrato.moment.launchStudio").putExtra("inbox", page.inbox));
	}
}
