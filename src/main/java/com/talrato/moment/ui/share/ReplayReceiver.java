package com.talrato.moment.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The studio's preview follows Unity: ReplayMusic plays the preview's sounds from their start
 * with the video again, UpdateCaptionPreview shows the caption.
 */
final class ReplayReceiver extends BroadcastReceiver {
	private final VideoPreviewPage page;

	ReplayReceiver(VideoPreviewPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		switch (intent.getAction()) {
		case "com.talrato.moment.ReplayMusic":
			page.audioPlayer.replay();
			break;
		case "com.talrato.moment.UpdateCaptionPreview":
			page.captionPreview.setCaptionText(intent.getStringExtra("data"));
			break;
		default:
			break;
		}
	}
}
