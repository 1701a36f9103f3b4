package com.talrato.moment.ui.main.faceeditor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the preview go to its gesture detector, which moves the photo.
 */
final class PreviewTouchListener implements View.OnTouchListener {
	private final GestureDetector gesture;

	PreviewTouchListener(FacePreviewPage page, GestureDetector gesture) {
		this.gesture = gesture;
	}

	PreviewTouchListener(FacePreviewFragment page, GestureDetector gesture) {
		this.gesture = gesture;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gesture.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}
}
