package com.talrato.moment.ui.main.text;

import android.view.View;

/**
 * The rich text editor's clear empties the field.
 */
final class TextClearClickListener implements View.OnClickListener {
	private final RichTextEditorPage page;

	TextClearClickListener(RichTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.editText.setText("");
	}
}
