/*
 * Opens a two-tab store screen on top of a caller and selects the requested tab once the fragment
 * is created. The tab index travels in a plain field: showStoreTab sets it before startFragment,
 * and onCreateFragment applies it.
 */
package com.talrato.moment.ui.store;

import android.os.Bundle;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabFragment;

public class StorePage extends HapticTabFragment {

    private int initialTab;

    public static void showStore(LayerFragment caller) {
        // Tab 0 is the items page in createTabs.
        showStoreTab(caller, 0);
    }

    public static void showStoreTab(LayerFragment caller, int tab) {
        StorePage page = new StorePage();
        page.initialTab = tab;
        caller.startFragment(page);
    }

    @Override
    public void onActionBarReady(HapticActionBar actionBar) {
        super.onActionBarReady(actionBar);
        actionBar.setTitle(R.string.store);
    }

    @Override
    public TabPagerAdapter.TabItem[] createTabs() {
        Bundle variables = new Bundle();
        return new TabPagerAdapter.TabItem[] {
                TabPagerAdapter.create(getContext(), new FeaturesPage(), variables, R.string.items),
                TabPagerAdapter.create(getContext(), new RewardHistoryPage(), variables, R.string.history),
        };
    }

    @Override
    public void onCreateFragment() {
        super.onCreateFragment();
        setCurrentTab(initialTab);
    }
}
