/*
 * Accessory tab that lists items for the selected gender, grouped by category. refreshTab queries
 * the database, builds the categories, installs a new adapter and marks the item equipped in the
 * parent MainPage's project, and setGender repeats this. A broadcast receiver is registered in
 * onStart and unregistered in onStop, so update broadcasts arrive only while the tab is started.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.data.Database;
import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.AccessoryCategory;
import com.talrato.moment.model.resource.AccessoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccessoryPage extends TabContentView {
	public static final String TAG = AccessoryPage.class.getSimpleName();

	private ListView listView;
	/**
	 * Starts as FEMALE, and the toggle shows checked only for MALE.
	 */
	private FaceCharacter.Gender gender = FaceCharacter.Gender.FEMALE;
	private final BroadcastReceiver updateReceiver = new AccessoryUpdateReceiver(this);

	@Override
	protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.accessory_page, container);

		ToggleButton genderButton = (ToggleButton) findView(R.id.accessory_page_togglebutton_switch_gender);

		genderButton.setChecked(FaceCharacter.Gender.MALE.equals(getGender()));
		genderButton.setOnCheckedChangeListener(new GenderToggleListener(this));

		this.listView = ((ListView) findView(R.id.accessory_listview));
		this.listView.setScrollingCacheEnabled(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		listenForBroadcasts(this.updateReceiver, new String[] { "com.talrato.moment.UpdateEquippedItems", "com.talrato.moment.FocusedCharacterChanged" });
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.getBroadcaster().unregisterReceiver(this.updateReceiver);
	}

	@Override
	public final void refreshTab() {
		this.listView.setAdapter(createAdapter(getGender()));
		BackgroundSelection background = ((MainPage) getParentFragment()).getProject();
		// With no project there is nothing to mark, so only the list is rebuilt.
		if (background != null) applyFilter(background.getEquippedItem());
	}

	private void applyFilter(String id) {
		PageAdapter adapter = (PageAdapter) this.listView.getAdapter();
		// Does nothing when no adapter has been set yet.
		if (adapter != null) adapter.setEquippedItem(id);
	}

	protected PageAdapter createAdapter(FaceCharacter.Gender gender) {
		return new PageAdapter(this, buildCategories(gender, false));
	}

	protected Collection<? extends AccessoryItem> queryAccessories(FaceCharacter.Gender gender) {
		Database database = Talrato.managers.database;

		// Joins active items whose sex column matches the gender's enum ordinal with user_products
		// rows of type 1, so only items with a matching product row appear, ordered by show_order.
		String sql = "select a.*, b.* from (select * from avatar_iteminfo where is_active = 1 and sex = " + gender.ordinal() + ") a inner join (select * from user_products where type_id = " + 1 + ") b on a.id = b.item_id order by show_order";

		List data = new ArrayList();
		for (ProductRow product : database.query(sql)) {
			data.add(new AccessoryItem(product, true));
		}
		return data;
	}

	protected FaceCharacter.Gender getGender() {
		return this.gender;
	}

	protected void setGender(FaceCharacter.Gender gender) {
		this.gender = gender;
		refreshTab();
	}

	/**
	 * Groups items by categoryId and creates a category named after the id the first time that id
	 * appears; items keep query order within a category. SparseArray iterates by ascending key, so
	 * categories come out sorted by id: for example, ids 7, 3, 7 yield category 3 with one item,
	 * then category 7 with two.
	 */
	protected final List<AccessoryCategory> buildCategories(FaceCharacter.Gender gender, boolean excludeStore) {
		SparseArray<AccessoryCategory> rows = new SparseArray();
		for (AccessoryItem acc : queryAccessories(gender)) {
			AccessoryCategory row = rows.get(acc.categoryId);

			if (row == null) {
				row = new AccessoryCategory(String.valueOf(acc.categoryId));
				rows.put(acc.categoryId, row);
			}
			row.add(acc);
		}
		if ((Talrato.storeEnabled) && (!excludeStore)) {
			int size = rows.size();
			for (int i = 0; i < size; i++) {
				// When the store is enabled and not excluded, each category ends with a STORE
				// entry.
				rows.valueAt(i).add(new AccessoryItem(-1, "STORE", "", 11, 0, false));
			}
		}
		List<AccessoryCategory> results = new ArrayList();
		int size = rows.size();
		for (int i = 0; i < size; i++)
			results.add(rows.valueAt(i));
		return results;
	}
}
