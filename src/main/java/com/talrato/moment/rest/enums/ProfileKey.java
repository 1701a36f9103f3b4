/*
 * Profile fields, each mapped to the string alias that getAlias returns, such as WEB_SITE to
 * "web".
 */
package com.talrato.moment.rest.enums;

public enum ProfileKey {
	NAME("name"),
	JOB_TITLE("job_title"),
	WEB_SITE("web"),
	LOCATION("location"),
	COUNTRY_CODE("country_code"),
	PHONE("phone"),
	GENDER("gender"),
	BIRTHDAY("birthday"),
	COMPANY("company"),
	EMAIL("email"),
	ABOUT("about");
	
	String alias;
	public String getAlias() {
		return alias;
	}
	
	ProfileKey(String a) {
		alias = a;
	}
}
