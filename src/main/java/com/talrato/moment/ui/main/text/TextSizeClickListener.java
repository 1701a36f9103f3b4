package com.talrato.moment.ui.main.text;

import android.util.TypedValue;
import android.view.View;

import com.talrato.moment.model.TextStyle;

/**
 * The size button steps to the next text size, round again after the largest; the field shows it at once.
 */
final class TextSizeClickListener implements View.OnClickListener {
	private final RichTextEditorPage page;
	private final TextStyle style;

	TextSizeClickListener(RichTextEditorPage page, TextStyle style) {
		this.page = page;
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		style.nextTextSize();
		page.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, RichTextEditorPage.toTextSize(style.getTextSize()));
	}
}
