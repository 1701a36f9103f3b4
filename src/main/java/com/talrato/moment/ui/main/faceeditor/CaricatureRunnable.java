package com.talrato.moment.ui.main.faceeditor;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The face processing of a photo, on its own thread.
 */
final class CaricatureRunnable implements Runnable {
	private final CaricatureMaker maker;
	private final Bitmap photo;
	private final Activity activity;

	CaricatureRunnable(CaricatureMaker maker, Bitmap photo, Activity activity) {
		this.maker = maker;
		this.photo = photo;
		this.activity = activity;
	}

	@Override
	public void run() {
		maker.make(photo);
	}
}
