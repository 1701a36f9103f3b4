package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * The voice recorder's control button: stops a recording (its stop icon), or deletes a finished
 * one (its delete icon), which resets the recorder.
 */
final class CtrlClickListener implements View.OnClickListener {
	private final TalratoVoiceRecorder recorder;

	CtrlClickListener(TalratoVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		if (recorder.isRecording()) {
			recorder.finishRecording();
		} else if (recorder.isFinished()) {
			recorder.reset();
		}
	}
}
