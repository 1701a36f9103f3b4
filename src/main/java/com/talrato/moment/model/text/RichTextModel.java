package com.talrato.moment.model.text;

import com.talrato.moment.model.TextStyle;

/**
 * The older studio's rich text over the video: its text and its style. Switching to the caption
 * editor copies the text as a customized caption.
 */
public class RichTextModel {
	public final TextStyle style = new TextStyle();
	private String text = "";

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getContent() {
		return text;
	}

	public boolean isEmpty() {
		return text.trim().isEmpty();
	}

	public boolean hasContent() {
		return !isEmpty();
	}

	public void copyTo(CaptionModel caption) {
		caption.setText(text.replace('\n', ' ').trim());
		caption.setCustomized(hasContent());
	}
}
