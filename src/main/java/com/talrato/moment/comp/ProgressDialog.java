package com.talrato.moment.comp;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.talrato.moment.R;
import com.talrato.moment.callback.ValueConsumer;

/**
 * The name dialog of the older face pages: a field holding the current name; OK hands the new
 * name to the confirm listener.
 */
public class ProgressDialog {
	private final Context context;
	private final EditText field;
	private ValueConsumer<String> confirmListener;
	private AlertDialog dialog;

	public ProgressDialog(Context context, String name) {
		this.context = context;
		field = new EditText(context);
		field.setText(name);
		field.setSelection(field.getText().length());
	}

	public ProgressDialog setOnConfirmListener(ValueConsumer<String> listener) {
		confirmListener = listener;
		return this;
	}

	public void show() {
		dialog = new AlertDialog.Builder(context).setView(field)
				.setPositiveButton(R.string.ok, (d, which) -> { if (confirmListener != null) confirmListener.accept(field.getText().toString().trim()); })
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null) dialog.dismiss();
	}
}
