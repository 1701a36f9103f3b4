package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * The video recorder's forward button: tells its ForwardListener once enough is recorded.
 */
final class ForwardClickListener implements View.OnClickListener {
	private final TalratoVideoRecorder recorder;

	ForwardClickListener(TalratoVideoRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		if (recorder.forwardListener != null && recorder.isForwardAvailable()) recorder.forwardListener.onForward();
	}
}
