package com.talrato.moment.base.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrato.moment.model.Clip;

import java.util.List;

/**
 * The video editor's clips, one cell each (the clip's thumbnail), in an order that a drag changes;
 * an item's id stays with the item as it moves, and a position off the list has no id (-1).
 */
public class EditorAdapter extends BaseAdapter {
	private final Context context;
	private final List items;
	private boolean itemsEnabled = true;

	public EditorAdapter(Context context, List<Clip> clips) {
		this.context = context;
		this.items = clips;
	}

	public List getItems() {
		return items;
	}

	public void setItemsEnabled(boolean enabled) {
		itemsEnabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return itemsEnabled;
	}

	public int getPosition(Object item) {
		return items.indexOf(item);
	}

	public void removeItem(int position) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = parent.getHeight() > 0 ? parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom() : ViewGroup.LayoutParams.MATCH_PARENT;
		cell.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
		cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.setImageBitmap(((Clip) items.get(position)).thumbnail);
		cell.setEnabled(itemsEnabled);
		cell.setAlpha(itemsEnabled ? 1f : 0.5f);
		return cell;
	}
}
