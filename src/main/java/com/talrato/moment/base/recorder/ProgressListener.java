package com.talrato.moment.base.recorder;

/**
 * Follows a recorder's progress: the time recorded so far, and the end of the recording when the
 * progress reaches its maximum.
 */
public interface ProgressListener {
	void onProgressChanged(long timeInMSecond);

	void onRecordingStateChanged(int state);

	void onRecordFinished();
}
