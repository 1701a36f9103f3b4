/*
 * Two animation kinds, each carrying a fixed numeric id: 1 or 2.
 */
package com.talrato.moment.model.enums;

public enum AnimationType {
	SINGLE(1), DOUBLE(2);

	int id;

	private AnimationType(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}
}
