/*
 * A named accessory group with id 0; markSelected sets each item's selected flag to whether its id
 * string is in the set.
 */
package com.talrato.moment.model.resource;

import java.util.Set;

public class AccessoryCategory extends ResourceHolder<AccessoryItem> {

	public AccessoryCategory(String name) {
		super(0, name);
	}
	
	public final void markSelected(Set<String> ids) {
		for (AccessoryItem it : this)
			it.selected = ids.contains(String.valueOf(it.id));
	}
}
