package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the emotion's face off the main thread: the photo as placed under the preview's frame, cut
 * round (the face) with its round mask beside it, both PNG; the page's path callback gets the
 * face's path, or "" when the photo could not be read or written.
 */
final class FacePreviewTask extends AsyncTask<Void, Void, String> {
	static final int FACE_SIZE = 512;

	private final FacePreviewPage page;
	private final Activity activity;

	FacePreviewTask(FacePreviewPage page, Activity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		return saveFace(page.getPreviewPicturePath(), page.imageMatrix, page.previewCenter, page.facePath, page.maskPath) ? page.facePath : "";
	}

	@Override
	protected void onPostExecute(String path) {
		if (page.isAdded()) page.pathCallback.onValue(path);
	}

	static boolean saveFace(String photoPath, Matrix placed, Point center, String facePath, String maskPath) {
		Bitmap photo = BitmapFactory.decodeFile(photoPath);
		if (photo == null) return false;
		Bitmap mask = Bitmap.createBitmap(FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		new Canvas(mask).drawCircle(FACE_SIZE / 2f, FACE_SIZE / 2f, FACE_SIZE / 2f, paint);

		Bitmap face = Bitmap.createBitmap(FACE_SIZE, FACE_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		canvas.drawBitmap(mask, 0, 0, null);
		Matrix m = new Matrix(placed);
		m.postTranslate(FACE_SIZE / 2f - center.x, FACE_SIZE / 2f - center.y);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(photo, m, paint);
		photo.recycle();
		try {
			write(face, facePath);
			write(mask, maskPath);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			face.recycle();
			mask.recycle();
		}
	}

	private static void write(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
