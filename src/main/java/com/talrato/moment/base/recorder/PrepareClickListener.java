package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * A tap on the prepared voice recorder starts the recording.
 */
final class PrepareClickListener implements View.OnClickListener {
	private final TalratoVoiceRecorder recorder;

	PrepareClickListener(TalratoVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		recorder.startRecording();
	}
}
