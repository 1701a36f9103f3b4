package com.talrato.moment.base.recorder;

/**
 * Advances a recording recorder by one step each 100 ms tick, and finishes the recording at the
 * maximum progress.
 */
final class ProgressTicker implements Runnable {
	private final AbstractRecorder recorder;

	ProgressTicker(AbstractRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		if (!recorder.isRecording()) return;
		recorder.setProgress(Math.min(recorder.progress + recorder.progressStep, recorder.maxProgress));
		if (recorder.progress >= recorder.maxProgress) {
			recorder.finishRecording();
		} else {
			recorder.startTicking();
		}
	}
}
