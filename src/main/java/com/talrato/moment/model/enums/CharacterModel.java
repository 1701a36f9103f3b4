/*
 * Character slots, each with a string id; fromId returns null for an unknown id.
 */
package com.talrato.moment.model.enums;

public enum CharacterModel {
	LEFT("1"), 
	RIGHT("2"), 
	SYSTEM("3");
	
	String id;

	private CharacterModel(String id) {
		this.id = id;
	}
	
	public final String getId() {
		return id;
	}
	public static CharacterModel fromId(String id) {
		for (CharacterModel m : values())
			if (m.id.equals(id))
				return m;
		
		return null;
	}
}
