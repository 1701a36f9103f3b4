package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * A tap on the recording voice recorder finishes the recording.
 */
final class RecordClickListener implements View.OnClickListener {
	private final TalratoVoiceRecorder recorder;

	RecordClickListener(TalratoVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		recorder.finishRecording();
	}
}
