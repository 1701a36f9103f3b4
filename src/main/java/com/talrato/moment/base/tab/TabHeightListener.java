package com.talrato.moment.base.tab;

/**
 * Told when the smallest tab height of a TalratoTabBar changes.
 */
public interface TabHeightListener {
    void onTabHeightChanged(int height);
}
