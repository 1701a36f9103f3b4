/*
 * Base for pages hosted by HapticTabFragment. Inside such a host, toolbar refreshes are delegated
 * to the parent. The shared action bar state is saved when the page becomes invisible and restored
 * when it becomes visible again. Outside such a host it behaves like a plain LayerFragment.
 */
package com.talrato.moment.widget.haptic;

import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;

public abstract class HapticTabChildFragment extends LayerFragment {

    @Override
    public void refreshToolbar() {
        if (getParentFragment() instanceof HapticTabFragment) {
            ((HapticTabFragment)getParentFragment()).refreshToolbar();
        } else {
            super.refreshToolbar();
        }
    }

    /**
     * Called by the parent tab fragment when it refreshes its action bar.
     *
     * @param actionBar the action bar view
     */
    public void onActionBarReady(HapticActionBar actionBar) { }

    @Override
    public void onFragmentVisible2() {
        if (getParentFragment() instanceof HapticTabFragment) {
            ((HapticTabFragment)getParentFragment()).restoreActionBarInstanceState(this);
        }
        super.onFragmentVisible2();
    }

    @Override
    public void onFragmentInvisible() {
        if (getParentFragment() instanceof HapticTabFragment) {
            ((HapticTabFragment)getParentFragment()).saveActionBarInstanceState(this);
        }

        super.onFragmentInvisible();
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbarController) { }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
