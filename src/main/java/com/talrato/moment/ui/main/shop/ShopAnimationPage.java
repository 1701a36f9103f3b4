/*
 * Shop version of the animation page. It gives the section title bar the store colours and fetches
 * animation categories from the app-wide resource manager. Its grid adapter is built from holders
 * that the base page loads. onStart and onStop only call through to the base page.
 */
package com.talrato.moment.ui.main.shop;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.model.resource.AnimationCategory;
import com.talrato.moment.ui.main.AnimationPage;
import com.talrato.moment.ui.main.AnimationPageAdapter;

import java.util.Collection;

public class ShopAnimationPage extends AnimationPage {

	public final static String tag = ShopAnimationPage.class.getSimpleName();

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);

		TextView textview_section = (TextView) findView(R.id.animation_page_textview_section);
		textview_section.setTextColor(this.getResources().getColor(R.color.store_menu_title_text_color));
		textview_section.setBackgroundColor(this.getResources().getColor(R.color.store_menu_title_bar_color));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected final Collection<AnimationCategory> getCategories(int stickerType, String keywords) {
		// A null keyword string becomes an empty one before splitKeywords, so a query without
		// keywords still reaches the resource manager.
		return Talrato.app.resourceManager.getAnimationCategories(stickerType, splitKeywords(keywords == null ? "" : keywords));
	}

	@Override
	protected final AnimationPageAdapter createAdapter(String stickerType) {
		// loadHolders is called with true here, and the holders it returns back the
		// AnimationGridAdapter.
		return new AnimationGridAdapter(this, this.loadHolders(stickerType, true));
	}
}
