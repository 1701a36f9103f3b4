/*
 * Hosts several SearchPage tabs in a ViewPager under one shared SearchView. The subclass supplies
 * the tab items. Tabs get their icons where given, and an optional "default_id" argument picks the
 * starting tab. Each child page, when it becomes visible, calls bindSearchView so the shared field
 * drives that tab's search. Child pages also get their saved-result preferences from this parent.
 */
package com.talrato.moment.ui.common.search;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.prefs.HashedJsonPreferences;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.android.material.tabs.TabLayout;

public abstract class SearchTabPage extends LayerFragment implements ViewPager.OnPageChangeListener {

    private final static String TAG = SearchTabPage.class.getSimpleName();

    @SuppressWarnings({ "unused" })
    @BindView(R.id.action_bar) HapticActionBar mActionBar;
    @BindView(R.id.search_view) SearchView mSearchView;
    @BindView(R.id.tablayout) TabLayout mTabLayout;
    @BindView(R.id.viewpager) protected ViewPager mViewPager;

    public abstract TabPagerAdapter.TabItem[] createTabs();

    @Override
	public int getLayoutResId() { return R.layout.search_tab_page; }
	
    @Override
    public void onFragmentCreated(View sourceView, Bundle savedInstanceState) {
        super.onFragmentCreated(sourceView, savedInstanceState);

        mActionBar.setOnBackButtonClickListener(this::onBackButtonClick);

        TabPagerAdapter.TabItem[] tabs = createTabs();

        mViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabs));
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(this);

        // set the tab icons that are provided
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            if (tabs[i].icon != null) {
                mTabLayout.getTabAt(i).setIcon(tabs[i].icon);
            }
        }
        if (getArguments() != null) {
            int defaultId = getArguments().getInt("default_id", 0);
            // Zero is skipped because the pager already starts on the first tab.
            if (defaultId != 0) {
                mViewPager.setCurrentItem(defaultId);
            }
        }
	}

    private void onBackButtonClick(View unused) {
        handleBackPress();
    }

	@Override
	public void onDestroyFragment(View sourceView) {
	    super.onDestroyFragment(sourceView);
        // Detaches the pager adapter and the shared field's listener, then detaches the search
        // view from its parent.
        mViewPager.setAdapter(null);
		mSearchView.setOnQueryTextListener(null);
		ViewUtils.detachView(mSearchView);
	}

    @Override public void invalidateToolbar(ToolbarController toolbar) {
	    super.invalidateToolbar(toolbar);
	    // Clears the toolbar title.
	    toolbar.setTitle(""); }

    /**
     * Tab visibility is handled by SearchPage.setUserVisibleHint, so these callbacks are empty.
     */
    @Override public void onPageSelected(int i) {
    }

    @Override public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override public void onPageScrollStateChanged(int i) {
    }

    public HashedJsonPreferences createResultPreferences() {
        // Every child page asks for preferences under the same "search_results" name.
        return HashedJsonPreferences.create(getContext(), "search_results");
    }

    public void bindSearchView(SearchPage source) {
        // The given page installs its hint and listeners on the shared field and searches any text
        // already there.
        source.setupSearchView(mSearchView);
    }
}
