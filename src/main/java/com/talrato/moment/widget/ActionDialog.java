package com.talrato.moment.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.SparseIntArray;

import com.talrato.moment.R;

/**
 * A list of action buttons, each set under an index, with Cancel below; the listener gets the
 * index of the button chosen (Cancel tells it nothing).
 */
public class ActionDialog {
	public interface OnActionListener {
		void onAction(int button);
	}

	private final Activity activity;
	private final SparseIntArray buttons = new SparseIntArray();
	private OnActionListener listener;

	private ActionDialog(Activity activity) {
		this.activity = activity;
	}

	public static ActionDialog create(Activity activity) {
		return new ActionDialog(activity);
	}

	public ActionDialog setButton(int index, int textRes) {
		buttons.put(index, textRes);
		return this;
	}

	public ActionDialog setListener(OnActionListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		CharSequence[] labels = new CharSequence[buttons.size()];
		for (int i = 0; i < labels.length; i++) labels[i] = activity.getString(buttons.valueAt(i));
		new AlertDialog.Builder(activity)
				.setItems(labels, (dialog, which) -> { if (listener != null) listener.onAction(buttons.keyAt(which)); })
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
