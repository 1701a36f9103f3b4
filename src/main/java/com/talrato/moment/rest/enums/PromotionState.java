/*
 * Progress states of a promotion: in progress, completed, received.
 */
package com.talrato.moment.rest.enums;

public enum PromotionState {
	IN_PROGRESS, COMPLETED, RECEIVED  
}
