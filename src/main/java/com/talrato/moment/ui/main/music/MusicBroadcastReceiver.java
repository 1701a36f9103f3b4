package com.talrato.moment.ui.main.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.Talrato;

/**
 * The music tab follows the studio: ReplayMusic plays the chosen track from its start again,
 * UpdateCaptionPreview shows the caption, ClearMusic drops the recorded voice.
 */
final class MusicBroadcastReceiver extends BroadcastReceiver {
	private final MusicPage page;

	MusicBroadcastReceiver(MusicPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		switch (intent.getAction()) {
		case "com.talrato.moment.ReplayMusic":
			if (page.selectedMusic != null && !page.isRecording()) Talrato.app.music.getPlayback().setUri(page.selectedMusic.uri).prepare().start();
			break;
		case "com.talrato.moment.UpdateCaptionPreview":
			page.captionPreview.setCaptionText(intent.getStringExtra("data"));
			break;
		case "com.talrato.moment.ClearMusic":
			page.resetVoiceRecording();
			break;
		default:
			break;
		}
	}
}
