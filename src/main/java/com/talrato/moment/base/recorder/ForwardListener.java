package com.talrato.moment.base.recorder;

/**
 * Told when the user goes forward with the video recorded so far.
 */
public interface ForwardListener {
	void onForward();
}
