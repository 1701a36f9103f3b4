/*
 * Shows the soft keyboard when the rich text field gains focus and hides it when the focus leaves,
 * through the system InputMethodManager.
 */
package com.talrato.moment.ui.main.text;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The keyboard shows while the rich text field has the focus.
 */
final class TextFocusListener implements View.OnFocusChangeListener {
	private final RichTextEditorPage page;

	TextFocusListener(RichTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding goes by the field's window token, which still works after focus has moved; flag 0
		// sets no restriction on the hide.
		if (hasFocus) imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		else imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
