/*
 * Names the two user modes: the main app and the shop.
 */
package com.talrato.moment.model.enums;

public enum UserMode {
	MAIN,
	SHOP;
}
