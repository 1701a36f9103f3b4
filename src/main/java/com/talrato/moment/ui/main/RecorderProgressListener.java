package com.talrato.moment.ui.main;

import com.talrato.moment.base.recorder.ProgressListener;
import com.talrato.moment.ui.main.music.MusicPage;

/**
 * Keeps the forward button in step with the progress; a recording that reaches its end goes on to
 * the music page.
 */
final class RecorderProgressListener implements ProgressListener {
	private final MainPage page;

	RecorderProgressListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onProgressChanged(long timeInMSecond) {
		page.getVideoRecorder().updateForwardButton();
	}

	@Override
	public void onRecordingStateChanged(int state) {
	}

	@Override
	public void onRecordFinished() {
		MusicPage.finishRecording(page);
	}
}
