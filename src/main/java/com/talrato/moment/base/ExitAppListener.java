package com.talrato.moment.base;

import android.app.Activity;

import com.talrato.moment.widget.ConfirmDialog;

/**
 * Finishes the activity when the user confirms leaving the app.
 */
final class ExitAppListener implements ConfirmDialog.OnConfirmListener {
	private final Activity activity;

	ExitAppListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.finish();
	}
}
