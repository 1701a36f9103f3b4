/*
 * Shop product kinds, each with a numeric id and a table name; fromId scans the constants for the
 * id and returns null if none has it.
 */
package com.talrato.moment.model.enums;

public enum ProductType {
	MUSIC(0, "background_music"), 
	ACCESSORY(1, "avatar_iteminfo"), 
	ANIMATION(2, "animation_icon"), 
	BACKGROUND(3, "scenes"),
	FACE(4, "face_collections"),
	FACE_SLOT(5, "");

	int id;
	String table;
	private ProductType(int id, String table) {
		this.id = id;
		this.table = table;
	}
	public final int getId() {
		return id;
	}
	public final String getTable() {
		return table;
	}

	public static ProductType fromId(int id) {
		for (ProductType pt : values()) 
			if (pt.id == id)
				return pt;
		
		return null;
	}
}
