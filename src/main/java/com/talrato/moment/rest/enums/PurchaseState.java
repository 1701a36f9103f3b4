/*
 * Purchase outcomes; fromOrdinal indexes by declaration order, so reordering constants changes
 * meanings and an out-of-range int throws.
 */
package com.talrato.moment.rest.enums;

public enum PurchaseState { 
	NO_MATCHED_TRANSACTION, NOT_ENOUGH_CREDITS, SUCCESS, 
	OUT_OF_DATE, PURCHASE_REPEATED, INACTIVE_ACCOUNT;
	
	public static PurchaseState fromOrdinal(int i) {
		return values()[i];
	}
}
