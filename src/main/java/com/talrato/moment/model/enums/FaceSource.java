/*
 * Where a character's face comes from; fromIndex maps an ordinal back.
 */
package com.talrato.moment.model.enums;

public enum FaceSource {
	CUSTOM,
	FRIENDS,
	STARS;
	
	public static FaceSource fromIndex(int i) {
		return values()[i];
	}
}
