/*
 * Abstract fragment base that shows sticker packages as tabs over a view pager, one StickerPage
 * per package; subclasses supply the packages, the pages and the lock rule. rebuildTabs runs from
 * onViewCreated, and again after an OK result for request 4400 or 4401. It refills the packages,
 * builds the pages and tabs in the same order, installs a pager adapter and a tab listener that
 * refuses locked packages, then selects the default tab, clamped to the list. The pager adapter is
 * kept so that updateStickers and updateColumnCounts can reach each page whose view exists. A
 * rotation triggers updateColumnCounts, and onDestroyView removes the tab listener.
 */
package com.talrato.moment.ui.sticker;

import android.app.Activity;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;

import java.util.ArrayList;
import java.util.List;

public abstract class StickerPackageTabPage extends LayerFragment {
	private static final String TAG32 = StickerPackageTabPage.class.getSimpleName();

    @BindView(R.id.tablayout)
    protected TabLayout mTabLayout;
	@BindView(R.id.viewpager)
	protected ViewPager mViewPager;

	protected abstract StickerPage createPage(StickerPackage sp);

    /**
     * Position ix in this list matches tab ix and pager page ix. All three are rebuilt together in
     * rebuildTabs.
     */
    protected final List<StickerPackage> packages = new ArrayList<>();
    protected FragmentStatePagerAdapter pagerAdapter;
    /**
     * It may exceed the number of packages; rebuildTabs clamps it before selecting a tab.
     */
    protected int defaultIndex;

    protected abstract List<StickerPackage> queryPackages();
    protected abstract boolean isPackageLocked(StickerPackage pkg);

    protected void setDefaultIndex(int index) { defaultIndex = index; }

    // a wide screen (a tablet's) shows every tab at once
    protected boolean isWideLayout() { return isLargeScreen(); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pager swipes move the tab indicator, and the tab listener set in rebuildTabs drives the
        // opposite direction.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
		rebuildTabs();
	}

	public void rebuildTabs() {
		packages.clear();
		packages.addAll(queryPackages());

		// createPage runs once per package in list order, so page ix belongs to packages.get(ix).
		List list = Pipeline.of(packages)
				.map(this::createPage)
				.collect(Collectors.toList());

        // The listener is removed before the tabs are rebuilt, so adding tabs triggers no
        // selection logic while the tabs and the pager adapter are out of step.
        mTabLayout.setOnTabSelectedListener(null);
        mTabLayout.removeAllTabs();
        for (int ix = 0, sz = packages.size(); ix < sz; ix++) {
            // set icon 
            TabLayout.Tab tab = mTabLayout.newTab();
            // Each tab gets its own custom view, and the sticker manager loads the package icon
            // into that view's icon ImageView.
            View root = View.inflate(getContext(), R.layout.tablayout, null);
            tab.setCustomView(root); 
            mTabLayout.addTab(tab);
            ImageView icon = (ImageView)root.findViewById(R.id.icon);               
            ServiceLocator.getInstance(getContext()).stickerManager.loadIcon(packages.get(ix), icon);  
        }
		// set adapter
		mViewPager.setAdapter(pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), list));
        // set tab listener
		mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            // Starts at 0 and is set only to positions of unlocked tabs that were passed through.
            private int lastIndex;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only unlocked packages reach super.onTabSelected, which moves the pager. For a locked one,
                // the tab at lastIndex is acted on instead.
                if (isPackageLocked(packages.get(tab.getPosition()))) {
                    // With four tabs where tab 2 is locked, tapping tab 2 while on tab 1 reselects
                    // tab 1, so the pager stays on page 1.
                    if (lastIndex >= 0)
                        mTabLayout.getTabAt(lastIndex).select();
                    else if (mTabLayout.getTabCount() > 0) {
                        mTabLayout.getTabAt(Math.min(defaultIndex, mTabLayout.getTabCount())).select();
                    }
                }
                else {
                    lastIndex = tab.getPosition();
                    super.onTabSelected(tab);
                }
            }
        });
		// A wide layout fixes the tabs so that all of them are visible; otherwise the tab strip
		// scrolls.
		mTabLayout.setTabMode(isWideLayout() ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

		// select default if any
		if (packages.isEmpty() || !isAdded()) return;
		// Clamps the default to the last package; for example, defaultIndex 5 with 3 packages
		// selects index 2.
		int x = Math.min(defaultIndex, packages.size() - 1);
        Logger.log(TAG32, "reload { default: " + defaultIndex + ", pkg: " + packages.size() + ", index: " + x);
		mTabLayout.getTabAt(x).select();
		isPackageLocked(packages.get(x));
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener reads packages and moves the pager, so it is removed so that no tab
        // callbacks run after the view is gone.
        mTabLayout.setOnTabSelectedListener(null);
    }

    @Override
    public void onLayoutRotated(boolean pivot) {
        super.onLayoutRotated(pivot);
        updateColumnCounts();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Only RESULT_OK with request code 4400 or 4401 rebuilds the tabs; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4400:
                case 4401: {
                    // rebuild list
                    if (isAdded())
                        rebuildTabs();
                }
            }
        }
    }

	protected void updateStickers(List<Sticker> stickers) {
        // This is null until rebuildTabs has run once.
        if (pagerAdapter != null) {
            for (int ix = 0, sz = pagerAdapter.getCount(); ix < sz; ix++) {
                StickerPage page = (StickerPage)pagerAdapter.getItem(ix);
                // Pages that are not attached, or whose view is not yet created, are skipped.
                if (page.getPageView() != null && page.isAdded())
                    page.updateStickers(stickers);
            }
        }
	}

    public void updateColumnCounts() {
        // As in updateStickers, this does nothing before the first rebuild and skips pages without
        // a view.
        if (pagerAdapter != null) {
            for (int ix = 0, sz = pagerAdapter.getCount(); ix < sz; ix++) {
                StickerPage page = (StickerPage)pagerAdapter.getItem(ix);
                if (page.getPageView() != null && page.isAdded())
                    page.updateColumnCount();
            }
        }
    }
}
