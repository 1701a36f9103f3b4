/*
 * A list of product items carrying an id and a name; toString lists item ids, so items 3 and 5
 * give "{ 3, 5,  }".
 */
package com.talrato.moment.model.resource;

import java.util.ArrayList;

public class ResourceHolder<T extends ProductItem> extends ArrayList<T> {

	public int id;
	public String name;
	
	/**
	 * Uses the no-argument constructor, leaving id 0 and name null.
	 */
	public static <T extends ProductItem> ResourceHolder<T> create() {
		return new ResourceHolder<T>();
	}
	
	ResourceHolder() {}
	ResourceHolder(int id, String name) {
		this.id = id;
		this.name = name;
	}
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("{ ");
		for (T it : this)
			s.append(it.id).append(", ");
		return s.append(" }").toString();
	}
}
