package com.talrato.moment.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.talrato.moment.R;

import org.json.JSONObject;

/**
 * How a caption is drawn: its text, font (an index into R.array.text_font), alignment (an index
 * into R.array.text_alignment's gravities), size in sp and color, read from Unity's or the
 * settings' JSON ("text", "font", "align", "size", "color").
 */
public class TextSpec {
	private final Context context;
	public String text;
	public int fontIndex;
	public int alignmentIndex;
	public String colorHex;
	private int textSize;

	public TextSpec(Context context, JSONObject json) {
		this.context = context;
		text = json.optString("text", "");
		fontIndex = json.optInt("font", 0);
		alignmentIndex = json.optInt("align", 1);
		textSize = json.optInt("size", 24);
		colorHex = json.optString("color", "#FFFFFF");
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFontIndex(int index) {
		fontIndex = index;
	}

	public void setAlignmentIndex(int index) {
		alignmentIndex = index;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setColorHex(String hex) {
		colorHex = hex;
	}

	public int getTextColor() {
		return Color.parseColor(colorHex);
	}

	public Typeface getTypeface() {
		switch (fontIndex) {
			case 1: return Typeface.SERIF;
			case 2: return Typeface.MONOSPACE;
			default: return Typeface.SANS_SERIF;
		}
	}

	public int getGravity() {
		int[] gravities = context.getResources().getIntArray(R.array.text_alignment);
		return gravities[Math.max(0, Math.min(alignmentIndex, gravities.length - 1))];
	}
}
