package com.talrato.moment.base.recorder;

/**
 * Tells one progress listener the recorder's progress (seconds, told in milliseconds), and that
 * the recording is done once the progress has reached the maximum.
 */
final class ProgressNotifier implements Runnable {
	private final AbstractRecorder recorder;
	private final ProgressListener listener;
	private final float progress;

	ProgressNotifier(AbstractRecorder recorder, ProgressListener listener, float progress) {
		this.recorder = recorder;
		this.listener = listener;
		this.progress = progress;
	}

	@Override
	public void run() {
		listener.onProgressChanged((long) (progress * 1000));
		if (progress >= recorder.getMaxProgress()) listener.onRecordFinished();
	}
}
