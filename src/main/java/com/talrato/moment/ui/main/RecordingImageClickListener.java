package com.talrato.moment.ui.main;

import android.view.View;

/**
 * The big record image starts, pauses or resumes the recording, as the recorder does.
 */
final class RecordingImageClickListener implements View.OnClickListener {
	private final MainPage page;

	RecordingImageClickListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.getVideoRecorder().setVisibility(View.VISIBLE);
		page.getVideoRecorder().toggleRecording();
	}
}
