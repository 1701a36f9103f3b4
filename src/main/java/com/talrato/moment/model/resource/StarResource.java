package com.talrato.moment.model.resource;

import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;

/**
 * A star's face of the face collection (face_collections joined with its localized name), with
 * its picture; the id is also the face's folder name.
 */
public class StarResource extends ProductItem {
	public String picture;

	public StarResource(ProductRow row, boolean isPurchased) {
		super(ProductType.FACE, row.getInt("id"), row.getString("name"), row.getString("icon_name"), row.getBoolean("is_new"));
		picture = row.getString("picture");
		setPurchase(isPurchased, row.optInt("discount"), row.optInt("coin"));
	}
}
