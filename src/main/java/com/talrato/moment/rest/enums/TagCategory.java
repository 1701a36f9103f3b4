/*
 * Tag kinds, each with an alias and a prefix symbol, such as USERTAG with "utag" and "@".
 */
package com.talrato.moment.rest.enums;

public enum TagCategory { 
	HASHTAG("tag", "#"),
	USERTAG("utag", "@");

	private String alias;
	private String symbol;
	
	TagCategory(String a, String s) {
		alias = a;
		symbol = s;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public String getSymbol() {
		return symbol;
	}
}
