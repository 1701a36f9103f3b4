package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes the camera's JPEG off the main thread, then opens the photo in the preview (a picture
 * that can't be decoded lets the camera take another).
 */
final class FaceCameraTask extends AsyncTask<byte[], Void, Bitmap> {
	private final FaceCameraPage page;
	private final Activity activity;

	FaceCameraTask(FaceCameraPage page, Activity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(byte[]... jpeg) {
		return BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length);
	}

	@Override
	protected void onPostExecute(Bitmap photo) {
		if (!page.isAdded() || activity.isFinishing()) return;
		if (photo != null) page.openPreview(photo);
	}
}
