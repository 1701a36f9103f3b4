/*
 * A purchasable animation product that adds a character id, a playback type and a separately set
 * file path to the common product fields. The row constructor reads id, icon, character, type, new
 * flag, discount price and coin value from a ProductRow, and names each row-built animation
 * "animation".
 */
package com.talrato.moment.model.resource;

import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;

public final class Animation extends ProductItem {

	public enum Type {
		NORMAL, SINGLE, ACTION, FULL;
	}
	
	public int characterId;
	public Type type = Type.NORMAL;
	
	private String path;
	
	public Animation(int id, String name, String iconName, int characterId, Type type, boolean isNew) {
		
		super(ProductType.ANIMATION, id, name, iconName, isNew);
		
		this.characterId = characterId;
		this.type = type;
	}

	private Animation(int id, String name, String iconName, int characterId, Type type, boolean isNew, boolean isPurchased, int price, int newCoins) {
		this(id, name, iconName, characterId, type, isNew);
		setPurchase(isPurchased, price, newCoins);
	}
	
	public Animation(ProductRow row, boolean isPurchased) {
		// The stored type is an ordinal into Type, so a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		this(row.getInt("id"), "animation", row.getString("icon_name"), row.getInt("character_id"), Type.values()[row.getInt("type")], row.getBoolean("is_new"), isPurchased, row.optInt("discount"), row.optInt("coin"));
	}
	
	public final void setPath(String path) {
		this.path = path;
	}
	
	public final String getPath() {
		return path;
	}
}
