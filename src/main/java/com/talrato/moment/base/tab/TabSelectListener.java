package com.talrato.moment.base.tab;

/**
 * Told when the user selects a TabView.
 */
public interface TabSelectListener {
    void onTabSelected();
}
