package com.talrato.moment.ui.main.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.R;

/**
 * The custom background uses left: ClearVideoClips starts a new recording with all of them
 * again; CustomBackgroundSize tells how many there are.
 */
final class BackgroundReceiver extends BroadcastReceiver {
	private final BackgroundPage page;

	BackgroundReceiver(BackgroundPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.talrato.moment.ClearVideoClips".equals(intent.getAction())) {
			page.customBackgrounds.clear();
			page.availableCount = page.getResources().getInteger(R.integer.available_backgrounds);
		} else {
			page.availableCount = intent.getIntExtra("data", page.availableCount);
		}
		page.hasAvailable = page.availableCount > 0;
		if (page.availableCountView != null) page.availableCountView.setText(String.valueOf(page.availableCount));
	}
}
