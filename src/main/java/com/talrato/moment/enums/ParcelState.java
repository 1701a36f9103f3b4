/*
 * Parcel delivery states; fromIndex maps an ordinal back, so the constant order matters.
 */
package com.talrato.moment.enums;

public enum ParcelState {
	SENT,
	SENDING, 
	PENDING;
	
	public static ParcelState fromIndex(int i) {
		return values()[i];
	}
}
