package com.talrato.moment.ui.main;

import com.talrato.moment.base.recorder.ForwardListener;
import com.talrato.moment.ui.main.music.MusicPage;

/**
 * Forward, once enough is recorded: the recording pauses and the music page slides in.
 */
final class RecordForwardListener implements ForwardListener {
	private final MainPage page;

	RecordForwardListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onForward() {
		MusicPage.finishRecording(page);
	}
}
