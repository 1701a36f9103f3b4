package com.talrato.moment.ui.main.text;

import android.view.View;

import com.talrato.moment.model.TextStyle;

/**
 * ; the field shows it at once.
 */
final class TextAlignmentClickListener implements View.OnClickListener {
	private final RichTextEditorPage page;
	private final TextStyle style;

	TextAlignmentClickListener(RichTextEditorPage page, TextStyle style) {
		this.page = page;
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		
		page.editText.setGravity(style.getGravity());
	}
}
