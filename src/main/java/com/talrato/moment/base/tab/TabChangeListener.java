package com.talrato.moment.base.tab;

/**
 * Told when the user selects another tab of a TalratoTabBar, with that tab's tag.
 */
public interface TabChangeListener {
    void onTabChanged(String tabTag);
}
