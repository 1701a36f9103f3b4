package com.talrato.moment.service;

import com.talrato.moment.model.enums.TextMode;
import com.talrato.moment.model.text.CaptionModel;
import com.talrato.moment.model.text.RichTextModel;

/**
 * The older studio's texts over the video: the mode in use (a one-line caption or a rich text)
 * and each text.
 */
public class TextService {
	public TextMode mode = TextMode.SIMPLE;
	private final CaptionModel caption = new CaptionModel();
	private final RichTextModel richText = new RichTextModel();

	public CaptionModel getCaption() {
		return caption;
	}

	public RichTextModel getRichText() {
		return richText;
	}
}
