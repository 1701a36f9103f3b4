/*
 * Tab content that shows stars from the resource manager in a grid. refresh reloads the grid with
 * an empty keyword string, and loadStars takes any keyword string. The scroll, search bar and
 * search mask listeners each receive this page. onSearchOpened shows a mask and adds an upper
 * screen guard on the activity. onSearchClosed hides the mask and removes that guard.
 */
package com.talrato.moment.ui.main.shop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.ContentCallback;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.model.enums.ScreenGuard;
import com.talrato.moment.widget.TalratoSearchBar;

public class ShopTalratoStarsPage extends TabContentView {

	public final static String tag = ShopTalratoStarsPage.class.getSimpleName();

	private GridView gridView;
	/**
	 * Lives with the page instance. Its position is applied to the grid each time the content is
	 * built.
	 */
	ListPosition listPosition = new ListPosition();
	ContentCallback helper;

	@Override
	protected final void onCreateContent(ViewGroup root, Bundle savedInstanceState) {

		this.inflateContent(R.layout.shop_talrato_stars_page, root);

		gridView = (GridView) findView(R.id.shop_talrato_stars_gridview);
		// Restores the scroll position held by listPosition before the scroll listener is
		// attached.
		gridView.setSelection(listPosition.position);
		gridView.setOnScrollListener(new StarsScrollListener(this));

		TalratoSearchBar searchbar = (TalratoSearchBar) findView(R.id.shop_talrato_stars_searchbar);
		searchbar.setOnSearchListener(new StarsSearchListener(this));

		findView(R.id.shop_talrato_stars_search_mask).setOnClickListener(new StarsMaskClickListener(this));
	}

	@Override
	public final void refresh() {
		this.loadStars("");
	}

	void loadStars(String keywords) {
		// Each load replaces the adapter with a new one over the resource manager's results for
		// the keywords.
		gridView.setAdapter(new StarsAdapter(this, this.getActivity(), Talrato.app.resourceManager.findTalratoStars(keywords)));
	}

	// shows the search mask and guards the upper screen while searching
	void onSearchOpened() {
		findView(R.id.shop_talrato_stars_search_mask).setVisibility(View.VISIBLE);
		((TalratoActivity) this.getActivity()).addScreenGuards(new ScreenGuard[] { ScreenGuard.UPPER });
	}

	/**
	 * Undoes onSearchOpened. Removing a guard that was never added depends on TalratoActivity's
	 * handling.
	 */
	public final void onSearchClosed() {
		findView(R.id.shop_talrato_stars_search_mask).setVisibility(View.INVISIBLE);
		((TalratoActivity) this.getActivity()).removeScreenGuards(new ScreenGuard[] { ScreenGuard.UPPER });
	}
}
