package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The camera switch turns to the other camera.
 */
final class SwitchCameraListener implements View.OnClickListener {
	private final FaceCameraFragment page;

	SwitchCameraListener(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.switchCamera();
	}
}
