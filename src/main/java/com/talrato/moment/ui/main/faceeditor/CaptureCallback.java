package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.PhotoListener;

/**
 * The picture taken goes to the camera's photo task, which opens it in the preview.
 */
final class CaptureCallback implements PhotoListener {
	private final FaceCameraFragment page;

	CaptureCallback(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void onPhotoTaken(byte[] jpeg) {
		page.createCameraTask().execute(jpeg);
	}
}
