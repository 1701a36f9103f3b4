/*
 * Purchase outcomes; fromIndex maps a stored ordinal back, so constant order must stay fixed.
 */
package com.talrato.moment.enums;

public enum PurchaseState {
	NO_MATCHED_TRANSACTION,
	NOT_ENOUGH_CREDITS,
	SUCCESS,
	PURCHASE_REPEATED,
	INACTIVATED_ACCOUNT;
	
	public static PurchaseState fromIndex(int i) {
		return values()[i];
	}
}
