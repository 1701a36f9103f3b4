package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

import com.talrato.moment.R;

/**
 * After the page has started: the mask over the camera's preview goes.
 */
final class StartRunnable implements Runnable {
	private final FaceCameraFragment page;

	StartRunnable(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.getView() != null) page.findView(R.id.face_camera_preview_mask).setVisibility(View.GONE);
	}
}
