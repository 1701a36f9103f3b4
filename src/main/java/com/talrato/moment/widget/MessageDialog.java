/*
 * Wraps one AppDialog created from the activity: setMessage passes a string resource id straight
 * to it, build is the only step that calls enableDefaultButtons, and show calls showSafely.
 */
package com.talrato.moment.widget;

import android.app.Activity;

/**
 * A message with an OK button, built on AppDialog.
 */
public class MessageDialog {
	private final AppDialog dialog;

	private MessageDialog(Activity activity) {
		dialog = AppDialog.create(activity);
	}

	public static MessageDialog create(Activity activity) {
		return new MessageDialog(activity);
	}

	public MessageDialog setMessage(int message) {
		dialog.setMessage(message);
		return this;
	}

	public MessageDialog build() {
		dialog.enableDefaultButtons();
		return this;
	}

	public void show() {
		dialog.showSafely();
	}
}
