package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * A tap on the idle voice recorder's area prepares a recording.
 */
final class ResetRecordClickListener implements View.OnClickListener {
	private final TalratoVoiceRecorder recorder;

	ResetRecordClickListener(TalratoVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		recorder.prepareRecording();
	}
}
