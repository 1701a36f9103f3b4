package com.talrato.moment.model.resource;

import com.talrato.moment.model.enums.ProductType;

/**
 * An item of the older studio's product catalog: an animation, background, accessory or music
 * track, with whether the user bought it and its price.
 */
public class ProductItem {
	public final ProductType type;
	public int id;
	public String name;
	public String iconName;
	public boolean isNew;
	public boolean selected;
	public boolean isPurchased;
	public int price;
	public int newCoins;

	public ProductItem(ProductType type, int id, String name, String iconName, boolean isNew) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.iconName = iconName;
		this.isNew = isNew;
	}

	public final void setPurchase(boolean isPurchased, int price, int newCoins) {
		this.isPurchased = isPurchased;
		this.price = price;
		this.newCoins = newCoins;
	}
}
