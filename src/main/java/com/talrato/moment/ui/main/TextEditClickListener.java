package com.talrato.moment.ui.main;

import android.view.View;

import com.talrato.moment.R;

/**
 * The caption area (enabled in simple mode) opens the simple text editor; the text button opens
 * the rich one.
 */
final class TextEditClickListener implements View.OnClickListener {
	private final MainPage page;

	TextEditClickListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_page_text_edit_detector) page.openSimpleTextEditor();
		else page.openRichTextEditor();
	}
}
