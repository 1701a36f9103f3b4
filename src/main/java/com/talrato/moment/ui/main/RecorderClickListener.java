package com.talrato.moment.ui.main;

import android.view.View;

/**
 * A tap on the recorder starts, pauses or resumes the recording.
 */
final class RecorderClickListener implements View.OnClickListener {
	private final MainPage page;

	RecorderClickListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.getVideoRecorder().toggleRecording();
	}
}
