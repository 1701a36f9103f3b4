/*
 * Pairs an index with its own list holding the given items, which DiscoverAdapter binds to one
 * card row.
 */
package com.talrato.moment.ui.discover;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class ItemGroup {
	public int index;
	public List<Object> items = Lists.newArrayList();

	public ItemGroup(int index, Collection<Object> items) {
		this.index = index;
		this.items.addAll(items);
	}
}
