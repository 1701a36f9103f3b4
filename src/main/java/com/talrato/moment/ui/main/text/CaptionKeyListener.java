package com.talrato.moment.ui.main.text;

import android.view.KeyEvent;
import android.view.View;

/**
 * The caption is one line: Enter ends the editing.
 */
final class CaptionKeyListener implements View.OnKeyListener {
	private final SimpleTextEditorPage page;

	CaptionKeyListener(SimpleTextEditorPage page) {
		this.page = page;
	}

	// Enter confirms the caption, as the confirm button does.
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) return false;
		if (event.getAction() == KeyEvent.ACTION_UP) page.finishEditing(false);
		return true;
	}
}
