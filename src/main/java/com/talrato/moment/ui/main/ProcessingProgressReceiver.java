/*
 * Both actions read the value from the "progress" extra, defaulting to 0. The max is stored on the
 * page, and progress updates are dropped until a positive max and the wheel view both exist.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The video processing wheel: SetMaxProgress sets the total, ChangeProgress the part done.
 */
final class ProcessingProgressReceiver extends BroadcastReceiver {
	private final VideoProcessingPage page;

	ProcessingProgressReceiver(VideoProcessingPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int progress = intent.getIntExtra("progress", 0);
		if ("com.talrato.moment.SetMaxProgress".equals(intent.getAction())) page.maxProgress = progress;
		else if (page.maxProgress > 0 && page.progressWheel != null) page.updateProgress(progress);
	}
}
