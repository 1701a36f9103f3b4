package com.talrato.moment.ui.main.text;

import android.view.View;

/**
 * The rich text editor's switch goes on to the caption editor with the text.
 */
final class TextSwitchClickListener implements View.OnClickListener {
	private final RichTextEditorPage page;

	TextSwitchClickListener(RichTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finishEditing(true);
	}
}
