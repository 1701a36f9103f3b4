package com.talrato.moment.base.edittext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the caption as it was before the user began changing it, and marks it modified.
 */
final class CaptionTextWatcher implements TextWatcher {
	private final CaptionEditText text;

	CaptionTextWatcher(CaptionEditText text) {
		this.text = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!text.modified) text.caption = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		text.modified = true;
	}
}
