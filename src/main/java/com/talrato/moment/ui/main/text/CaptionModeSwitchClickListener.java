package com.talrato.moment.ui.main.text;

import android.view.View;

/**
 * The caption editor's switch goes on to the rich text editor with the caption.
 */
final class CaptionModeSwitchClickListener implements View.OnClickListener {
	private final SimpleTextEditorPage page;

	CaptionModeSwitchClickListener(SimpleTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finishEditing(true);
	}
}
