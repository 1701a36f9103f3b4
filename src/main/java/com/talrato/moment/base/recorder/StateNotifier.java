package com.talrato.moment.base.recorder;

/**
 * Tells the recorder's state listener, if it has one, a state it dispatched.
 */
final class StateNotifier implements Runnable {
	private final AbstractRecorder recorder;
	private final Recorder.State state;

	StateNotifier(AbstractRecorder recorder, Recorder.State state) {
		this.recorder = recorder;
		this.state = state;
	}

	@Override
	public void run() {
		if (recorder.stateListener != null) recorder.stateListener.onStateChanged(state);
	}
}
