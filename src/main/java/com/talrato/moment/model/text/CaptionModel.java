package com.talrato.moment.model.text;

/**
 * The older studio's one-line caption: its text, whether the user edited it, and whether it came
 * from the rich text (customized).
 */
public class CaptionModel {
	private String text = "";
	private boolean edited;
	private boolean customized;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public boolean isEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	public boolean isCustomized() {
		return customized;
	}

	public void setCustomized(boolean customized) {
		this.customized = customized;
	}

	public String getContent() {
		return text;
	}

	// A caption as the rich text takes it: its lines trimmed.
	public static String format(String content) {
		StringBuilder out = new StringBuilder();
		for (String line : content.split("\n")) {
			if (out.length() > 0) out.append('\n');
			out.append(line.trim());
		}
		return out.toString();
	}
}
