/*
 * Wraps one face-processing pass as a Runnable so it can run on its own thread; results come back
 * through the processor.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The face processing of a photo, on its own thread.
 */
final class FaceProcessRunnable implements Runnable {
	private final FaceProcessor processor;
	private final Bitmap photo;
	private final Activity activity;

	FaceProcessRunnable(FaceProcessor processor, Bitmap photo, Activity activity) {
		this.processor = processor;
		this.photo = photo;
		this.activity = activity;
	}

	@Override
	public void run() {
		// The processor finds the skin colour and posts it to its callback on the main thread, if
		// a callback is set.
		processor.process(photo);
	}
}
