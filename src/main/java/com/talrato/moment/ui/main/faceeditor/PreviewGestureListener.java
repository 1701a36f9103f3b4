/*
 * Turns drags on the face preview into translations of a shared Matrix and a double tap into a
 * reset, then shows that matrix on the preview image.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Dragging moves the photo under the face frame (the page's matrix); a double tap puts it back.
 */
final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final Matrix matrix;
	private final ImageView image;

	PreviewGestureListener(FacePreviewPage page) {
		matrix = page.imageMatrix;
		image = page.previewImage;
	}

	PreviewGestureListener(FacePreviewFragment page, byte unused) {
		// The fragment's matrix is created on first use and stored back, so the preview task later
		// reads this same placement.
		matrix = page.previewMatrix != null ? page.previewMatrix : (page.previewMatrix = new Matrix());
		image = page.previewView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true for the down event lets the detector go on to report scrolls and double
		// taps.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The distances are old minus new position, so negating them moves the photo with the
		// finger: a 10 px drag right gives -10, a +10 shift.
		matrix.postTranslate(-distanceX, -distanceY);
		apply();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		matrix.reset();
		apply();
		return true;
	}

	private void apply() {
		if (image == null) return;
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		image.setScaleType(ImageView.ScaleType.MATRIX);
		image.setImageMatrix(matrix);
	}
}
