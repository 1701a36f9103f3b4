/*
 * Backs a BaseAdapter with a list the caller passes in: count and items are read straight from
 * that list, and inflate builds a row view from the adapter's context without attaching it to the
 * parent.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items; subclasses make each item's view.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> items;

	protected BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item moved to another index gets a new id.
		return position;
	}

	protected final View inflate(int layout, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layout, parent, false);
	}
}
