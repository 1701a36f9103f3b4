/*
 * A named list of ResourceHolder groups; instances come from create, which sets the name that
 * getName returns.
 */
package com.talrato.moment.model.resource;

import java.util.ArrayList;

public class ResourceMultiHolder<T extends ProductItem> extends ArrayList<ResourceHolder<T>> {

	private String mName;
	
	public static <T extends ProductItem> ResourceMultiHolder<T> create(String name) {
		return new ResourceMultiHolder<T>(name);
	}
	
	private ResourceMultiHolder(String name) {

		this.mName = name;
	}
	
	public final String getName() {
		return mName;
	}
	
}
