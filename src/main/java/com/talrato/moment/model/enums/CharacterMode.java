/*
 * Character display modes; fromIndex maps an ordinal back to a constant.
 */
package com.talrato.moment.model.enums;

public enum CharacterMode {
	NONE,
	SINGLE,
	DOUBLE;
	
	public static CharacterMode fromIndex(int i) {
		return values()[i];
	}
}
