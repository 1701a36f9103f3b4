/*
 * Text rendering modes; fromIndex maps an ordinal back to a constant.
 */
package com.talrato.moment.model.enums;

public enum TextMode {
	SIMPLE,
	RICH;
	
	public static TextMode fromIndex(int i) {
		return values()[i];
	}
}
