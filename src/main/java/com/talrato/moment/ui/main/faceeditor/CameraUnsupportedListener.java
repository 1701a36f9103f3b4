package com.talrato.moment.ui.main.faceeditor;

import android.content.DialogInterface;

/**
 * OK on "this device has no camera" closes the camera page.
 */
final class CameraUnsupportedListener implements DialogInterface.OnClickListener {
	private final FaceCameraPage page;

	CameraUnsupportedListener(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		page.consumesBackPress();
	}
}
