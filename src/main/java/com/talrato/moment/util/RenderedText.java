package com.talrato.moment.util;

/**
 * A rich text drawn for Unity: the text, the PNG it was drawn into ("" for none) and that image's
 * size as "width,height".
 */
public class RenderedText {
	public final String text;
	public final String filename;
	public final String metadata;

	public RenderedText(String text, String filename) {
		this(text, filename, "");
	}

	public RenderedText(String text, String filename, String metadata) {
		this.text = text;
		this.filename = filename;
		this.metadata = metadata;
	}
}
