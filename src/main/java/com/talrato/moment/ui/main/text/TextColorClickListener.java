package com.talrato.moment.ui.main.text;

import android.graphics.Color;
import android.view.View;

import com.talrato.moment.model.TextStyle;

/**
 * ; the field shows it at once.
 */
final class TextColorClickListener implements View.OnClickListener {
	private final RichTextEditorPage page;
	private final TextStyle style;

	TextColorClickListener(RichTextEditorPage page, TextStyle style) {
		this.page = page;
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		
		page.editText.setTextColor(Color.parseColor(style.getColor()));
	}
}
