package com.talrato.moment.base.edittext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a BackableEditText's text within its maxLines, trimming what the user types past them.
 */
final class TextChangeWatcher implements TextWatcher {
	private final BackableEditText text;

	TextChangeWatcher(BackableEditText text) {
		this.text = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!text.trimming && text.getLayout() != null && text.getLineCount() > text.maxLines) {
			BackableEditText.trimToMaxLines(text);
		}
	}
}
