package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * The idle voice recorder's record button prepares a recording.
 */
final class ResetRecordButtonListener implements View.OnClickListener {
	private final TalratoVoiceRecorder recorder;

	ResetRecordButtonListener(TalratoVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		recorder.prepareRecording();
	}
}
