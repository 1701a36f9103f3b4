package com.talrato.moment.ui.main.text;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back in the rich text field ends the editing, keeping the text.
 */
final class TextKeyListener implements View.OnKeyListener {
	private final RichTextEditorPage page;

	TextKeyListener(RichTextEditorPage page) {
		this.page = page;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		if (event.getAction() == KeyEvent.ACTION_UP) page.finishEditing(false);
		return true;
	}
}
