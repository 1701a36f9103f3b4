/*
 * Empties the caption editor's text field on click by setting it to the empty string; the listener
 * does nothing else.
 */
package com.talrato.moment.ui.main.text;

import android.view.View;

/**
 * The caption editor's clear empties the field.
 */
final class CaptionClearClickListener implements View.OnClickListener {
	private final SimpleTextEditorPage page;

	CaptionClearClickListener(SimpleTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.editText.setText("");
	}
}
