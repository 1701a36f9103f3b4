/*
 * Market sections, each tied to a string id; fromId returns null when no section's id equals the
 * given string, including null.
 */
package com.talrato.moment.model.enums;

public enum MarketType { HOME("0"), RANK("11"), NEW("12"), FREE("13"), OFFICIAL("14"), CATEGORY("15");
	String id;
	MarketType(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public static MarketType fromId(String aId) {
		for (MarketType type : values())
			if (type.id.equals(aId)) return type;
		return null;
	}
}
