/*
 * Names the two channels, email or phone, through which an account is activated.
 */
package com.talrato.moment.enums;

public enum Activation {
	EMAIL,
	PHONE
}
