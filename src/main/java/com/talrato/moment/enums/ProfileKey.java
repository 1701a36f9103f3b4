/*
 * Profile field keys, each tied to the alias used as its JSON key; fromAlias scans for an exact,
 * case-sensitive match and returns null when none matches, including for a null alias.
 */
package com.talrato.moment.enums;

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
	EMAIL("email");
	
	public final String getAlias() {
		return alias;
	}
	String alias;
	private ProfileKey(String alias) {
		this.alias = alias;
	}
	public static ProfileKey fromAlias(String alias) {
		for (ProfileKey k : values())
			if (k.alias.equals(alias))
				return k;
		
		return null;
	}
}
