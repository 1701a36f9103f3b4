package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.talrato.moment.R;
import com.talrato.moment.base.ValueCallback;

/**
 * Looks for the face in a photo (Android's FaceDetector) and picks the skin colour of
 * face_skins_color nearest to the skin between its eyes; the callback gets its place counted from
 * 1, or 0 when the photo shows no face.
 */
final class FaceProcessor {
	private final Activity activity;
	private ValueCallback<Integer> callback;

	FaceProcessor(Activity activity) {
		this.activity = activity;
	}

	void setCallback(ValueCallback<Integer> callback) {
		this.callback = callback;
	}

	// Off the main thread; the callback runs on it.
	void process(Bitmap photo) {
		int skin = findSkin(photo);
		if (callback != null) activity.runOnUiThread(() -> callback.onValue(skin));
	}

	private int findSkin(Bitmap photo) {
		// FaceDetector takes an RGB_565 bitmap of even width.
		Bitmap even = Bitmap.createBitmap(photo, 0, 0, photo.getWidth() & ~1, photo.getHeight()).copy(Bitmap.Config.RGB_565, false);
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		int found = new FaceDetector(even.getWidth(), even.getHeight(), 1).findFaces(even, faces);
		if (found == 0) return 0;
		PointF mid = new PointF();
		faces[0].getMidPoint(mid);
		int below = Math.min(even.getHeight() - 1, (int) (mid.y + faces[0].eyesDistance() / 2));
		int pixel = even.getPixel(Math.max(0, Math.min(even.getWidth() - 1, (int) mid.x)), below);
		even.recycle();

		TypedArray skins = activity.getResources().obtainTypedArray(R.array.face_skins_color);
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < skins.length(); i++) {
			int color = activity.getResources().getColor(skins.getResourceId(i, R.color.p_skin_02_color));
			long dr = Color.red(color) - Color.red(pixel), dg = Color.green(color) - Color.green(pixel), db = Color.blue(color) - Color.blue(pixel);
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i + 1;
			}
		}
		skins.recycle();
		return best;
	}
}
