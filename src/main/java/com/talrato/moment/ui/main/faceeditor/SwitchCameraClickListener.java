package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The camera switch turns to the other camera.
 */
final class SwitchCameraClickListener implements View.OnClickListener {
	private final FaceCameraPage page;

	SwitchCameraClickListener(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.switchCamera();
	}
}
