package com.talrato.moment.widget.editor;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The clip editor's clips, in an order that a drag changes (each page's adapter draws the cells):
 * an item's id stays with the item as it moves, and a position off the list has no id (-1).
 */
public abstract class VideoClipsAdapter extends BaseAdapter {
	protected final Context context;
	private final List items;
	private boolean enabled = true;

	protected VideoClipsAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public List getItems() {
		return items;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return enabled;
	}

	public int getPosition(Object item) {
		return items.indexOf(item);
	}

	public void removeAt(int position) {
		items.remove(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position >= 0 && position < items.size() ? System.identityHashCode(items.get(position)) : -1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
