package com.talrato.moment.ui.main.text;

import android.graphics.Color;
import android.view.View;

import com.talrato.moment.model.TextStyle;

/**
 * The colour button steps to the next colour, round again after the last, and shows it; the field shows it at once.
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
		style.colorIndex = (style.colorIndex + 1) % page.colorIds.length;
		v.setBackgroundResource(page.colorIds[style.colorIndex]);
		page.editText.setTextColor(Color.parseColor(style.getColor()));
	}
}
