/*
 * Reads the recorder's cancelListener at each click, so one set or cleared later still applies;
 * with none, the click does nothing.
 */
package com.talrato.moment.base.recorder;

import android.view.View;

/**
 * The video recorder's cancel button: tells its CancelListener.
 */
final class CancelClickListener implements View.OnClickListener {
	private final TalratoVideoRecorder recorder;

	CancelClickListener(TalratoVideoRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onClick(View v) {
		if (recorder.cancelListener != null) recorder.cancelListener.onCancel();
	}
}
