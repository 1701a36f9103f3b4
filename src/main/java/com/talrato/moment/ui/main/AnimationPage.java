/*
 * Animation tab showing a sticky-header list of animation categories, filtered by search keywords,
 * with a toggle for single or double character mode. reloadList asks the database for categories
 * that match the keywords, packs each category's animations two per row and installs a new
 * adapter, but only when the parent MainPage has a project. showSearchMask and clearSearch work as
 * a pair: the first adds the upper screen guard and disables the mode toggle, the second removes
 * the guard and enables it. A receiver listens for character mode changes between onStart and
 * onStop, and an optional callback receives the indices passed to dispatchIndex.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ToggleButton;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.base.tab.TabContentView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.enums.CharacterMode;
import com.talrato.moment.model.enums.ScreenGuard;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.Animation;
import com.talrato.moment.model.resource.AnimationCategory;
import com.talrato.moment.model.resource.ResourceHolder;
import com.talrato.moment.model.resource.ResourceMultiHolder;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.TalratoSearchBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimationPage extends TabContentView {
	public static final String TAG = AnimationPage.class.getSimpleName();

	private StickyListHeadersListView listView;
	TalratoSearchBar searchBar;
	ToggleButton modeToggle;
	private boolean hasStoreItem = false;
	
	private ValueCallback<Integer> callback;

	private final AbsListView.OnScrollListener scrollListener = new AnimationScrollListener(this);
	private final BroadcastReceiver updateReceiver = new CharacterModeReceiver(this);

	void showSearchMask() {
		// The mask covers the page during a search, and SearchMaskClickListener receives taps on
		// it.
		View mask = findView(R.id.animation_search_mask);
		mask.setVisibility(View.VISIBLE);
		mask.setOnClickListener(new SearchMaskClickListener(this));
		((TalratoActivity) getActivity()).addScreenGuards(new ScreenGuard[] { ScreenGuard.UPPER });
		this.modeToggle.setEnabled(false);
	}

	@Override
	protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.animation_page, container);

		this.modeToggle = (ToggleButton) findView(R.id.animation_page_togglebutton_switch_mode);
		this.modeToggle.setOnClickListener(new ModeToggleClickListener(this));
		
		this.listView = ((StickyListHeadersListView) findView(R.id.animation_listview));
		this.listView.setOnScrollListener(this.scrollListener);
		this.listView.setDrawingListUnderStickyHeader(true);

		this.searchBar = ((TalratoSearchBar) findView(R.id.animation_searchbar));
		this.searchBar.setOnSearchListener(new AnimationSearchListener(this));

		// Starts with an empty search, the same load that refreshTab performs.
		reloadList("");
	}

	@Override
	public void onStart() {
		super.onStart();
		listenForBroadcasts(this.updateReceiver, new String[] { "com.talrato.moment.CharacterModeChanged" });
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.getBroadcaster().unregisterReceiver(this.updateReceiver);
	}

	@Override
	public final void refreshTab() {
		reloadList("");
	}

	void reloadList(String name) {
		BackgroundSelection background = ((MainPage) getParentFragment()).getProject();
		if (background != null) {
			background.getCharacterMode();
			this.listView.setAdapter(createAdapter(name));
		}
	}

	protected Collection<AnimationCategory> getCategories(int sexId, String prefix) {
		// A null prefix is treated as an empty string before it is split into keywords.
		return Talrato.managers.database.findAnimations(sexId, splitKeywords(prefix == null ? "" : prefix));
	}

	protected AnimationPageAdapter createAdapter(String prefix) {
		return new AnimationPageAdapter(this, loadHolders(prefix, false));
	}

	// Groups animations two per row; a store entry fills the free slot of the last row.
	private ResourceMultiHolder<Animation> buildHolder(String title, List<Animation> animations, boolean excludeStore) {
		ResourceMultiHolder circulars = ResourceMultiHolder.create(title);
		// hasStoreItem is reset for each category, so it only records whether the current
		// category's last row received the store entry.
		this.hasStoreItem = false;

		int size = animations.size();
		// Steps by two: five animations give rows (0,1), (2,3) and (4, STORE).
		for (int index = 0; index < size; index += 2) {
			ResourceHolder row = ResourceHolder.create();
			row.add(animations.get(index));
			if (index + 1 < size) {
				row.add(animations.get(index + 1));
			} else if ((Talrato.storeEnabled) && (!excludeStore)) {
				row.add(new Animation(-1, "STORE", "", -1, Animation.Type.FULL, false));
				this.hasStoreItem = true;
			}
			circulars.add(row);
		}
		// When the count is even, zero included, no row had a free slot, so the store entry gets a
		// row of its own: four animations give (0,1), (2,3), (STORE).
		if ((Talrato.storeEnabled) && (!this.hasStoreItem) && (!excludeStore)) {
			ResourceHolder row = ResourceHolder.create();
			row.add(new Animation(-1, "STORE", "", -1, Animation.Type.FULL, false));
			circulars.add(row);
		}
		return circulars;
	}

	protected final List<ResourceMultiHolder<Animation>> loadHolders(String prefix, boolean excludeStore) {
		List<ResourceMultiHolder<Animation>> holders = new ArrayList();
		// Categories are always requested with the female gender id.
		for (AnimationCategory category : getCategories(FaceCharacter.FEMALE_GENDER_ID, prefix)) {
			ResourceMultiHolder<Animation> holder = buildHolder(category.name, category, excludeStore);
			// Holders that report empty are skipped, so categories that produced nothing are left
			// out of the list.
			if (!holder.isEmpty()) holders.add(holder);
		}
		return holders;
	}

	protected static String[] splitKeywords(String str) {
		// Splits on runs of one or more whitespace characters, so "happy  dance" gives ["happy",
		// "dance"], while an empty string gives a single empty element.
		return str.replace("'", "'").split("\\s{1,}");
	}

	public final void setMode(CharacterMode mode) {
		// Checked means DOUBLE mode, and any other mode unchecks the toggle.
		this.modeToggle.setChecked(CharacterMode.DOUBLE.equals(mode));
	}
	
	public final void clearSearch() {
		findView(R.id.animation_search_mask).setVisibility(View.INVISIBLE);
		// Also hides the soft keyboard for the search bar.
		ScreenUtil.hideKeyboard(findView(R.id.animation_searchbar));
		((TalratoActivity)getActivity()).removeScreenGuards(new ScreenGuard[] { ScreenGuard.UPPER });
		modeToggle.setEnabled(true);
	}
	
	/**
	 * Replaces any earlier callback, and passing null stops delivery in dispatchIndex.
	 */
	public final void setListener(ValueCallback<Integer> cb) {
		this.callback = cb;
	}

	/** The tips' name for it. */
	public final void setOnSectionSelectedListener(ValueCallback<Integer> cb) {
		setListener(cb);
	}

	public final void dispatchIndex(int index) {
		// Without a callback the index is dropped.
		if(callback != null) callback.onValue(index);
	}
}
