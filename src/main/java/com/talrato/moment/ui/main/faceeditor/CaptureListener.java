/*
 * A click on the capture button is handed straight to the camera fragment's capture method; the
 * clicked view is ignored.
 */
package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The capture button takes the picture.
 */
final class CaptureListener implements View.OnClickListener {
	private final FaceCameraFragment page;

	CaptureListener(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.capture();
	}
}
