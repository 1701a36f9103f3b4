package com.talrato.moment.base.edittext;

/**
 * Puts the cursor at the end of the caption trimmed to its line limit.
 */
final class CaptionTrimPostTask implements Runnable {
	private final CaptionEditText text;
	private final CharSequence trimmed;

	CaptionTrimPostTask(CaptionEditText text, CharSequence trimmed) {
		this.text = text;
		this.trimmed = trimmed;
	}

	@Override
	public void run() {
		text.setSelection(Math.min(trimmed.length(), text.length()));
	}
}
