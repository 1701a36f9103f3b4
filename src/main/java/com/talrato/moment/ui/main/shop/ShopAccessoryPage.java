/*
 * Shop version of the accessory page. It gives the section title the store colours and keeps its
 * own gender field instead of the base page's. It builds its grid adapter from categories for that
 * gender. Each gender change calls refresh, so the grid reloads whenever the gender is set.
 */
package com.talrato.moment.ui.main.shop;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.model.face.FaceCharacter.Gender;
import com.talrato.moment.model.resource.AccessoryItem;
import com.talrato.moment.ui.main.AccessoryPage;
import com.talrato.moment.ui.main.PageAdapter;

import java.util.Collection;

public class ShopAccessoryPage extends AccessoryPage {

	public final static String tag = ShopAccessoryPage.class.getSimpleName();
	private Gender gender;

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);

		// Copies the base page's gender into this page's own field. Because setGender also calls
		// refresh, the page loads its content once the views exist.
		this.setGender(super.getGender());
		TextView textview_section = (TextView) findView(R.id.accessory_page_textview_section);
		textview_section.setTextColor(this.getResources().getColor(R.color.store_menu_title_text_color));
		textview_section.setBackgroundColor(this.getResources().getColor(R.color.store_menu_title_bar_color));
	}

	@Override
	protected final Collection<AccessoryItem> queryAccessories(Gender gender) {
		// Accessory items come from the app-wide resource manager, keyed by gender.
		return Talrato.app.resourceManager.getAccessories(gender);
	}

	@Override
	protected final Gender getGender() {
		return this.gender;
	}

	@Override
	protected final void setGender(Gender gender) {
		this.gender = gender;
		this.refresh();
	}

	@Override
	protected final PageAdapter createAdapter(Gender gender) {
		// Categories come from the base page's buildCategories for the given gender, called with
		// true, and are wrapped in the shop's grid adapter.
		return new AccessoryGridAdapter(this, buildCategories(gender, true));
	}
}
