/*
 * Collects a message, two button label resource ids and a confirm listener through chained
 * setters, then show builds an AppDialog from them. Labels default to the ok and cancel strings,
 * and the negative button is given no listener.
 */
package com.talrato.moment.widget;

import android.content.Context;

import com.talrato.moment.R;

/**
 * A question with a confirm button (button 1) and Cancel (button 0); the confirm listener runs
 * when the user confirms. Built on AppDialog.
 */
public class ConfirmDialog {
	private final Context context;
	private String message;
	private int confirmText = R.string.ok;
	private int cancelText = R.string.cancel;
	private OnConfirmListener confirmListener;

	public interface OnConfirmListener {
		void onConfirm();
	}

	private ConfirmDialog(Context context) {
		this.context = context;
	}

	public static ConfirmDialog create(Context context) {
		return new ConfirmDialog(context);
	}

	public Context getContext() {
		return context;
	}

	public ConfirmDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Only 1 selects the confirm label; every other value, 0 or not, replaces the cancel label.
	 */
	public ConfirmDialog setButton(int which, int text) {
		if (which == 1) confirmText = text;
		else cancelText = text;
		return this;
	}

	public ConfirmDialog setOnConfirmListener(OnConfirmListener listener) {
		confirmListener = listener;
		return this;
	}

	/**
	 * Builds a fresh AppDialog on each call from the current fields, so setters called afterwards
	 * affect only later calls.
	 */
	public void show() {
		AppDialog.create(context).setMessage(message)
				.setPositiveButton(confirmText, (d, w) -> {
					if (confirmListener != null) confirmListener.onConfirm();
				})
				.setNegativeButton(cancelText, null)
				.showSafely();
	}
}
