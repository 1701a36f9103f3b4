package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

import com.talrato.moment.R;

/**
 * The camera's preview runs: the mask over it goes.
 */
final class PreviewStartedCallback implements Runnable {
	private final FaceCameraFragment page;

	PreviewStartedCallback(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.getView() != null) page.findView(R.id.face_camera_preview_mask).setVisibility(View.GONE);
	}
}
