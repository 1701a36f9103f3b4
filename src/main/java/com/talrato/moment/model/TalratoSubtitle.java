package com.talrato.moment.model;

/**
 * A caption of a studio video and how it is drawn (its spec, whose JSON form Unity keeps as the
 * text's attributes).
 */
public class TalratoSubtitle {
	public String caption;
	public TextSpec spec;

	public TalratoSubtitle(String caption, TextSpec spec) {
		this.caption = caption;
		this.spec = spec;
	}

	@Override
	public String toString() {
		return "{\"text\":" + org.json.JSONObject.quote(caption == null ? "" : caption)
				+ ",\"font\":" + spec.fontIndex + ",\"align\":" + spec.alignmentIndex
				+ ",\"size\":" + spec.getTextSize() + ",\"color\":" + org.json.JSONObject.quote(spec.colorHex) + "}";
	}
}
