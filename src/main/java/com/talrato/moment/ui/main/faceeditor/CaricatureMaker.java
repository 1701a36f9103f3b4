package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talrato.moment.callback.ResultCallback;

/**
 * The camera preview's face processing (FaceProcessor): the listener gets the skin colour found.
 */
final class CaricatureMaker {
	private final FaceProcessor processor;

	CaricatureMaker(Activity activity) {
		processor = new FaceProcessor(activity);
	}

	void setListener(ResultCallback<Integer> listener) {
		processor.setCallback(listener::onResult);
	}

	void make(Bitmap photo) {
		processor.process(photo);
	}
}
