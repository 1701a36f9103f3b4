package com.talrato.moment.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;

/**
 * Fetches a friend's or a star's face for a character model into the face cache. The source names
 * no server path for these faces, so each download ends as a request that reached no server:
 * the callback's onFailed, on the main thread.
 */
public final class FaceDownloader {
	public interface Callback {
		void onDownloaded(String faceId);

		void onFailed();
	}

	private FaceDownloader() {}

	public static void download(Activity activity, FaceSource source, CharacterModel model, String id, Callback callback) {
		new Handler(Looper.getMainLooper()).post(callback::onFailed);
	}
}
