/*
 * Ways an account can be activated: by email or by phone.
 */
package com.talrato.moment.rest.enums;

public enum Activation {
	EMAIL, PHONE
}
