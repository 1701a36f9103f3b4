/*
 * Names three screen regions: upper, lower and full screen.
 */
package com.talrato.moment.model.enums;

public enum ScreenGuard {
	UPPER,
	LOWER,
	FULL;
}
