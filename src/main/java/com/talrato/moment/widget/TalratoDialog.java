/*
 * Wraps an AlertDialog.Builder made from the activity: each setter passes its value straight to
 * the builder and returns this for chaining, and show has the builder create and show the dialog.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrato.moment.R;

/**
 * The older pages' message dialog: a message and an OK (or another positive) button.
 */
public class TalratoDialog {
	private final AlertDialog.Builder builder;

	private TalratoDialog(Activity activity) {
		builder = new AlertDialog.Builder(activity);
	}

	public static TalratoDialog create(Activity activity) {
		return new TalratoDialog(activity);
	}

	public TalratoDialog setMessage(int message) {
		builder.setMessage(message);
		return this;
	}

	public TalratoDialog setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public TalratoDialog setPositiveButton(int text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	/**
	 * With a null listener the button only dismisses the dialog.
	 */
	public TalratoDialog withOkButton() {
		return setPositiveButton(R.string.ok, null);
	}

	/**
	 * Each call builds and shows a new dialog from the same builder.
	 */
	public void show() {
		builder.show();
	}
}
