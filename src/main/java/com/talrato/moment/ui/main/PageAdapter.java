/*
 * Builds a fresh vertical row for each accessory category: a title, then a strip of equal-width
 * item cells. A cell shows as selected when its id, as a string, matches equippedItem. A tap runs
 * onItemClick, which reads the project from the parent MainPage. For an ordinary item, it writes
 * the id to the project, to this adapter (which redraws) and to a broadcast. Subclasses can change
 * cell text through label and tap handling through onItemClick.
 */
package com.talrato.moment.ui.main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.resource.AccessoryCategory;
import com.talrato.moment.model.resource.AccessoryItem;
import com.talrato.moment.ui.main.shop.ShopPage;

import java.util.List;

/**
 * The accessory tab: one row a category, its name over its items. A tap equips the item on the
 * project (UpdateEquippedItems tells the studio); the store item (id -1) opens the shop.
 */
public class PageAdapter extends BaseAdapter {
	protected final AccessoryPage page;
	private final List<AccessoryCategory> categories;
	/**
	 * Stored as a string and compared with String.valueOf(item.id), so an item with id 7 is
	 * selected only when this holds "7"; null selects no cell.
	 */
	private String equippedItem;

	public PageAdapter(AccessoryPage page, List<AccessoryCategory> categories) {
		this.page = page;
		this.categories = categories;
	}

	public final void setEquippedItem(String id) {
		equippedItem = id;
		// Redraws every row so the previously selected cell loses its selection.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public AccessoryCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call allocates new views and new click listeners.
		LinearLayout row = new LinearLayout(parent.getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		AccessoryCategory category = getItem(position);
		TextView title = new TextView(parent.getContext());
		title.setText(category.name);
		row.addView(title);
		LinearLayout items = new LinearLayout(parent.getContext());
		for (AccessoryItem item : category) {
			TextView cell = new TextView(parent.getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setText(label(item));
			cell.setSelected(String.valueOf(item.id).equals(equippedItem));
			cell.setOnClickListener(v -> onItemClick(item));
			// Width 0 with weight 1 splits the strip evenly, so four items each take a quarter of
			// the row.
			items.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		row.addView(items);
		return row;
	}

	protected String label(AccessoryItem item) {
		return item.name;
	}

	protected void onItemClick(AccessoryItem item) {
		// The cast requires this page to sit inside a MainPage; with no project loaded, the tap
		// does nothing.
		BackgroundSelection project = ((MainPage) page.getParentFragment()).getProject();
		if (project == null) return;
		if (item.id == -1) {
			ShopPage.show((TalratoActivity) page.getActivity(), project);
			return;
		}
		// The project is updated before the adapter and the broadcast; the broadcast carries the
		// numeric id under "data", not the string form.
		project.setEquippedItem(String.valueOf(item.id));
		setEquippedItem(String.valueOf(item.id));
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.UpdateEquippedItems").putExtra("data", item.id));
	}
}
