package com.talrato.moment.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A touch on an editable label cell's value starts editing it: the value takes the focus and the
 * keyboard shows.
 */
final class TouchToEditListener implements View.OnTouchListener {
	private final TalratoLabelCell cell;

	TouchToEditListener(TalratoLabelCell cell) {
		this.cell = cell;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && cell.valueEditor.isEnabled()) {
			cell.valueEditor.requestFocus();
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) imm.showSoftInput(cell.valueEditor, InputMethodManager.SHOW_IMPLICIT);
		}
		return false;
	}
}
