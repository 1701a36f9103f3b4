package com.talrato.moment.base.edittext;

/**
 * Puts the cursor at the end of the trimmed text, then ends the trimming.
 */
final class TrimPostTask implements Runnable {
	private final BackableEditText text;
	private final CharSequence trimmed;

	TrimPostTask(BackableEditText text, CharSequence trimmed) {
		this.text = text;
		this.trimmed = trimmed;
	}

	@Override
	public void run() {
		text.setSelection(Math.min(trimmed.length(), text.length()));
		BackableEditText.finishTrimming(text);
	}
}
