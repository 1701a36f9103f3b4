package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.ValueCallback;

/**
 * The camera's state: once it previews, the mask over the preview goes.
 */
final class CameraStateListener implements ValueCallback<String> {
	private final FaceCameraPage page;

	CameraStateListener(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void onValue(String state) {
		if (page.getView() != null) page.findView(R.id.face_camera_preview_mask).setVisibility(View.GONE);
	}
}
