package com.talrato.moment.ui.main.text;

import com.talrato.moment.base.edittext.FallbackListener;

/**
 * The field's own back (the keyboard closing) ends the editing, keeping the text.
 */
final class TextFallbackListener implements FallbackListener {
	private final RichTextEditorPage page;

	TextFallbackListener(RichTextEditorPage page) {
		this.page = page;
	}

	@Override
	public void onFallback() {
		page.finishEditing(false);
	}
}
