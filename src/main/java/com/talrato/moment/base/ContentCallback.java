package com.talrato.moment.base;

import android.app.Activity;

import com.talrato.moment.widget.LoadingDialog;

/**
 * The loading dialog an older page shows while its content (a face) comes: show, then dismiss.
 */
public final class ContentCallback {
	private final Activity activity;

	private ContentCallback(Activity activity) {
		this.activity = activity;
	}

	public static ContentCallback create(Activity activity) {
		return new ContentCallback(activity);
	}

	public void show() {
		LoadingDialog.show(activity);
	}

	public void dismiss() {
		LoadingDialog.dismiss();
	}
}
