package com.talrato.moment.ui.main.faceeditor;

import android.content.Intent;
import android.widget.Toast;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.ValueCallback;

/**
 * The face is made: the preview goes on past its first step and UpdateFace tells the face pages
 * (the camera page then closes); a face that could not be made says so.
 */
final class FacePathCallback implements ValueCallback<String> {
	private final FacePreviewPage page;

	FacePathCallback(FacePreviewPage page) {
		this.page = page;
	}

	@Override
	public void onValue(String path) {
		if (path.isEmpty()) {
			Toast.makeText(page.getActivity(), R.string.camera_album_path_error, Toast.LENGTH_SHORT).show();
			return;
		}
		page.step = 1;
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.UpdateFace").putExtra("FACE_ID", page.faceId).putExtra("EMOTION_ID", page.emotionId));
	}
}
