package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;

/**
 * Makes the emotion's face photo (and its frame) off the main thread, as FacePreviewTask does; the
 * page's result listener gets the photo's path, or "" on failure.
 */
final class PreviewPhotoTask extends AsyncTask<Void, Void, String> {
	private final FacePreviewFragment page;
	private final Activity activity;

	PreviewPhotoTask(FacePreviewFragment page, Activity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		Matrix placed = page.previewMatrix != null ? page.previewMatrix : new Matrix();
		Point center = page.previewSize != null ? page.previewSize : new Point(FacePreviewTask.FACE_SIZE / 2, FacePreviewTask.FACE_SIZE / 2);
		return FacePreviewTask.saveFace(page.getOriginalPath(), placed, center, page.facePhoto, page.faceFrame) ? page.facePhoto : "";
	}

	@Override
	protected void onPostExecute(String path) {
		if (page.isAdded()) page.resultListener.onResult(path);
	}
}
