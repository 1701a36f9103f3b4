package com.talrato.moment.model;

import android.view.Gravity;

/**
 * The older studio's rich text look: its alignment, colour and size, each a place in its list (the
 * rich text editor's buttons step through them). toString is the form TextRenderer reads.
 */
public class TextStyle {
	private static final int[] GRAVITIES = { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT };
	private static final String[] COLORS = { "#FFFFFF", "#000000", "#F44336", "#FFEB3B", "#4CAF50", "#2196F3", "#E91E63" };
	private static final int[] SIZES = { 24, 32, 40 };

	public int alignmentIndex;
	public int colorIndex;
	public int sizeIndex;

	public int getGravity() {
		return GRAVITIES[alignmentIndex % GRAVITIES.length] | Gravity.CENTER_VERTICAL;
	}

	public String getColor() {
		return COLORS[colorIndex % COLORS.length];
	}

	public int getTextSize() {
		return SIZES[sizeIndex % SIZES.length];
	}

	public void nextTextSize() {
		sizeIndex = (sizeIndex + 1) % SIZES.length;
	}

	@Override
	public String toString() {
		return alignmentIndex + "," + getColor() + "," + getTextSize();
	}
}
