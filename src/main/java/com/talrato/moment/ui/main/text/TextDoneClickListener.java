package com.talrato.moment.ui.main.text;

import android.view.View;

/**
 * Done hands the rendered text to Unity, keeps it and closes the editor.
 */
final class TextDoneClickListener implements View.OnClickListener {
	private final RichTextEditorPage page;

	TextDoneClickListener(RichTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.updateUnityText();
		page.finishEditing(false);
	}
}
