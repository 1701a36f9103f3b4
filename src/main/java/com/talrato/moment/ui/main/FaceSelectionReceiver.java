package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The face tab follows the focused character (its faces shown again) and the recording's progress
 * (its tips updated).
 */
final class FaceSelectionReceiver extends BroadcastReceiver {
	private final FaceSelectionPage page;

	FaceSelectionReceiver(FaceSelectionPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		if ("com.talrato.moment.FocusedCharacterChanged".equals(intent.getAction())) page.refreshTab();
		else page.updateTips();
	}
}
