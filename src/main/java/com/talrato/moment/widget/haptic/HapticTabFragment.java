/*
 * Tab host fragment that fills a ViewPager from createTabs, links it to a TabLayout and keeps its
 * own HapticActionBar in place of the global toolbar. Visibility changes, back presses and
 * received results are forwarded to the pages. Child pages call back into
 * saveActionBarInstanceState and restoreActionBarInstanceState, so each page class keeps its own
 * action bar state in a map keyed by class simple name. refreshToolbar hides the global app bar,
 * then lets the host and afterwards the current page configure the action bar.
 */
package com.talrato.moment.widget.haptic;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.widget.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

/**
 * Tab host with its own action bar. Subclasses supply the tabs through createTabs and may react
 * in onActionBarReady and onPageSelected2.
 */
public abstract class HapticTabFragment extends LayerFragment {

    private static final String TAG = HapticTabFragment.class.getSimpleName();

    @BindView(R.id.viewpager) public ViewPager viewPager;
    @BindView(R.id.tablayout) public TabLayout tabLayout;

    @BindView(R.id.action_bar) public HapticActionBar actionBar;

    /**
     * Keyed by the child's class simple name, so two pages of the same class share and overwrite
     * one entry.
     */
    private final Map<String, Bundle> savedActionBarStates = com.google.common.collect.Maps.newHashMap();

    /**
     * Tab to open when the view is created; setCurrentTab records it so that a selection made
     * before the pager exists still takes effect.
     */
    private int currentPosition = 0;

    @Override
    public boolean handleBackPress() {
        LayerFragment currentPage = getCurrentPage();
        Logger.debug(TAG, "onBackPressed:: " + currentPage);
        // The current page gets the first chance; the host's own back handling runs only when the
        // page declines.
        return (currentPage != null && currentPage.handleBackPress()) || super.handleBackPress();
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), createTabs()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageSelected(int position) { onPageSelected2(position); }
            @Override public void onPageScrollStateChanged(int state) { }
        });
        // Applies the position stored by setCurrentTab, which is 0 unless it was set earlier.
        viewPager.setCurrentItem(currentPosition);

        if (actionBar != null) {
            actionBar.setOnBackButtonClickListener(v -> onActionBarBackClick(v));
        }
    }

    /**
     * Calls the base back handling directly, so the back arrow leaves the host without giving the
     * current page a chance to intercept it.
     */
    private void onActionBarBackClick(View v) {
        super.handleBackPress();
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Bundle bundle) {
        super.onResultReceived(requestCode, resultCode, bundle);
        // Every page returned by the adapter receives the result, not only the visible one.
        int totalCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < totalCount; ++i) {
            LayerFragment page = (LayerFragment) ((TabPagerAdapter)viewPager.getAdapter()).getItem(i);
            if (page != null) {
                page.onResultReceived(requestCode, resultCode, bundle);
            }
        }
    }

    @Override
    final public int getLayoutResId() {
        return R.layout.haptic_tab_fragment;
    }

    @Override
    public void onFragmentVisible2() {
        super.onFragmentVisible2();
        LayerFragment page = getCurrentPage();
        // Only the current page is told, and only when it is attached.
        if (page != null && page.isAdded()) {
            page.onFragmentVisible2();
        }
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        LayerFragment page = getCurrentPage();
        if (page != null && page.isAdded()) {
            page.onFragmentInvisible();
        }
    }

    @Override
    public void refreshToolbar() {
        if (isAdded()) {
            if (actionBar != null) {
                // With its own action bar, the host hides the global app bar. The host hook then
                // runs before the current page's hook, so the page can override what the host set.
                getToolbar().showBackIcon().hideAppBar();
                onActionBarReady(actionBar);
                LayerFragment currentPage = getCurrentPage();
                if (currentPage instanceof HapticTabChildFragment) {
                    ((HapticTabChildFragment)currentPage).onActionBarReady(actionBar);
                }
            } else {
                invalidateToolbar(getToolbar());
            }
        }
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbarController) {
        if (actionBar == null) {
            toolbarController.showBackIcon().hideAppBar();
        }
    }

    /**
     *  Called when the toolbar is refreshed and the action bar is present
     *
     * @param actionBar the view
     */
    public void onActionBarReady(HapticActionBar actionBar) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the fragment is destroyed, page listeners are removed and the adapter releases its
        // current fragment.
        viewPager.clearOnPageChangeListeners();
        ((TabPagerAdapter)viewPager.getAdapter()).releaseCurrentFragment();
    }

    /**
     * @return the tabs to show in the pager
     */
    public abstract TabPagerAdapter.TabItem[] createTabs();

    /**
     * Captures the action bar as the leaving child left it and stores it under the child's class
     * simple name, replacing any earlier entry.
     */
    public void saveActionBarInstanceState(HapticTabChildFragment child) {
        String klassName = child.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        actionBar.saveState(bundle);
        savedActionBarStates.put(klassName, bundle);
        Logger.debug("HapticActionBar", "saveActionBarInstanceState: " + klassName + " > " + bundle);
    }

    public void restoreActionBarInstanceState(HapticTabChildFragment child) {
        String klassName = child.getClass().getSimpleName();
        Bundle bundle = savedActionBarStates.get(klassName);
        Logger.debug("HapticActionBar", "restoreActionBarInstanceState: " + klassName + " > " + bundle);
        if (bundle == null) {
            // Nothing saved for this child yet, so rebuild the toolbar
            refreshToolbar();
        } else {
            actionBar.restoreState(bundle);
        }
    }

    public void onPageSelected2(int position) {
    }

    /**
     * If this is called before the view exists, viewPager is null and selectTab does nothing;
     * onFragmentCreated later applies the stored index.
     */
    public void setCurrentTab(int index) {
        currentPosition = index;
        selectTab(index);
    }

    public void selectTab(int index) {
        if (viewPager != null) viewPager.setCurrentItem(index);
    }

    /**
     * @return the fragment of the current page, or null when there is no adapter
     */
    public LayerFragment getCurrentPage() {
        TabPagerAdapter adapter = (TabPagerAdapter)viewPager.getAdapter();
        return adapter != null ? (LayerFragment) adapter.getItem(viewPager.getCurrentItem()) : null;
    }
}
