package com.talrato.moment.base.edittext;

import android.view.ViewTreeObserver;

/**
 * Trims the caption to its line limit once its layout shows more lines.
 */
final class CaptionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final CaptionEditText text;

	CaptionLayoutListener(CaptionEditText text) {
		this.text = text;
	}

	@Override
	public void onGlobalLayout() {
		if (text.getLayout() != null && text.getLineCount() > text.lineLimit) {
			CaptionEditText.trimToLineLimit(text);
		}
	}
}
