package com.talrato.moment.model.resource;

import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;

/**
 * An accessory of the older studio's catalog, filed under its category and for one gender.
 */
public class AccessoryItem extends ProductItem {
	public int categoryId;
	public int gender;

	public AccessoryItem(int id, String name, String iconName, int categoryId, int gender, boolean isNew) {
		super(ProductType.ACCESSORY, id, name, iconName, isNew);
		this.categoryId = categoryId;
		this.gender = gender;
	}

	/**
	 * From a row of the accessory table, with its purchase and price data as Animation reads them.
	 */
	public AccessoryItem(ProductRow row, boolean isPurchased) {
		this(row.getInt("id"), "accessory", row.getString("icon_name"), row.getInt("category_id"), row.optInt("gender"), row.getBoolean("is_new"));
		setPurchase(isPurchased, row.optInt("discount"), row.optInt("coin"));
	}
}
