package com.talrato.moment.ui.main.faceeditor;

import android.widget.Toast;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;

/**
 * The face photo is made: the preview's outcome tells the camera under it, which closes; a photo
 * that could not be made says so.
 */
final class SkinResultListener implements ResultCallback<String> {
	private final FacePreviewFragment page;

	SkinResultListener(FacePreviewFragment page) {
		this.page = page;
	}

	@Override
	public void onResult(String path) {
		if (path.isEmpty()) {
			Toast.makeText(page.getActivity(), R.string.camera_album_path_error, Toast.LENGTH_SHORT).show();
			return;
		}
		page.selectedIndex = 1;
		page.deliverResult(true);
	}
}
