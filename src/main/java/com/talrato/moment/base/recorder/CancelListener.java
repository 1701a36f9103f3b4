package com.talrato.moment.base.recorder;

/**
 * Told when the user cancels the video recording.
 */
public interface CancelListener {
	void onCancel();
}
