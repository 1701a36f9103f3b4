package com.talrato.moment.base;

import android.view.View;

/**
 * Hands a label cell's value on when its editor loses the focus, that is when editing is done.
 */
final class ValueEditCompleteListener implements View.OnFocusChangeListener {
	private final TalratoLabelCell cell;
	private final ValueCallback<String> callback;

	ValueEditCompleteListener(TalratoLabelCell cell, ValueCallback<String> callback) {
		this.cell = cell;
		this.callback = callback;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus && callback != null) {
			callback.onValue(cell.getValueString());
		}
	}
}
