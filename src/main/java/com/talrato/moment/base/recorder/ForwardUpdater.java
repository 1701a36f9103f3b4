package com.talrato.moment.base.recorder;

/**
 * Lays the video recorder's forward button out again for the current progress.
 */
final class ForwardUpdater implements Runnable {
	private final TalratoVideoRecorder recorder;

	ForwardUpdater(TalratoVideoRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		recorder.setProgress(recorder.progress);
	}
}
