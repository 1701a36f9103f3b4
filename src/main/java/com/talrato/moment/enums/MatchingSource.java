/*
 * Lists the contact fields used for matching, each holding a lowercase alias string that getAlias
 * returns.
 */
package com.talrato.moment.enums;

public enum MatchingSource {
	PHONE("phone"), 
	EMAIL("email"), 
	FACEBOOK("facebook_id");
	
	public final String getAlias() {
		return alias;
	}
	String alias;
	private MatchingSource(String alias) {
		this.alias = alias;
	}
}
