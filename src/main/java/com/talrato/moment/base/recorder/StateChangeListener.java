package com.talrato.moment.base.recorder;

/**
 * Told each state a recorder dispatches.
 */
public interface StateChangeListener {
	void onStateChanged(Recorder.State state);
}
