/*
 * Specialises PageAdapter for the shop. It labels an accessory with its name alone once purchased,
 * and otherwise with its name and price on a second line. Tapping an item does nothing.
 */
package com.talrato.moment.ui.main.shop;

import com.talrato.moment.model.resource.AccessoryCategory;
import com.talrato.moment.model.resource.AccessoryItem;
import com.talrato.moment.ui.main.AccessoryPage;
import com.talrato.moment.ui.main.PageAdapter;

import java.util.List;

/**
 * The shop's accessories: each item with its price until it is bought.
 */
final class AccessoryGridAdapter extends PageAdapter {
	AccessoryGridAdapter(AccessoryPage page, List<AccessoryCategory> categories) {
		super(page, categories);
	}

	@Override
	protected String label(AccessoryItem item) {
		// For example, an unbought item named Hat priced 50 shows "Hat\n50".
		return item.isPurchased ? item.name : item.name + "\n" + item.price;
	}

	@Override
	protected void onItemClick(AccessoryItem item) {
	}
}
