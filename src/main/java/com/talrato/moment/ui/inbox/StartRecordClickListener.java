package com.talrato.moment.ui.inbox;

import android.content.Intent;
import android.view.View;

import com.talrato.moment.base.AppContext;

/**
 * The record button: its pulse stops and the app's studio opens (launchStudio) to record.
 */
final class StartRecordClickListener implements View.OnClickListener {
	private final InboxPage page;

	StartRecordClickListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		InboxPage.stopRecordPulse(page);
		AppContext.broadcasts().broadcast(new Intent("com.talrato.moment.launchStudio"));
	}
}
