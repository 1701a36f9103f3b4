package com.talrato.moment.ui.main.text;

import android.view.View;

/**
 * The caption editor's confirm keeps the caption and closes the editor.
 */
final class CaptionConfirmClickListener implements View.OnClickListener {
	private final SimpleTextEditorPage page;

	CaptionConfirmClickListener(SimpleTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.finishEditing(false);
	}
}
