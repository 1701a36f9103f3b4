package com.talrato.moment.ui.main.faceeditor;

import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.PendingTask;

/**
 * Once the camera page is resumed: the camera's preview goes into the page and the capture button
 * takes the picture.
 */
final class InitRunnable implements PendingTask {
	private final FaceCameraPage page;

	InitRunnable(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.camera.attachPreview((ViewGroup) page.findView(R.id.face_camera_layout));
		page.setCaptureClickListener(v -> page.takePicture());
	}
}
