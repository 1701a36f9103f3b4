package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The camera's back: the camera page closes with nothing taken, as the back key does.
 */
final class CameraBackListener implements View.OnClickListener {
	private final Runnable back;

	CameraBackListener(FaceCameraPage page) {
		back = page::consumesBackPress;
	}

	CameraBackListener(FaceCameraFragment page) {
		back = page::onBackPressed;
	}

	@Override
	public void onClick(View v) {
		back.run();
	}
}
