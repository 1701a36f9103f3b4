package com.talrato.moment.ui.main.text;

import android.view.View;

import com.talrato.moment.model.TextStyle;

/**
 * The alignment button steps to the next alignment, round again after the last, and shows it; the field shows it at once.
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
		style.alignmentIndex = (style.alignmentIndex + 1) % page.alignmentIds.length;
		v.setBackgroundResource(page.alignmentIds[style.alignmentIndex]);
		page.editText.setGravity(style.getGravity());
	}
}
