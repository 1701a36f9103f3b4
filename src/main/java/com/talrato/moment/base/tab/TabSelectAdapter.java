package com.talrato.moment.base.tab;

/**
 * Selects its tab on the bar when the TabView is tapped, then tells the bar's TabChangeListener.
 */
final class TabSelectAdapter implements TabSelectListener {
    private final TalratoTabBar tabBar;
    private final String tabTag;

    TabSelectAdapter(TalratoTabBar tabBar, String tabTag) {
        this.tabBar = tabBar;
        this.tabTag = tabTag;
    }

    @Override
    public void onTabSelected() {
        tabBar.setCurrentTab(tabTag);
        if (tabBar.tabChangeListener != null && tabTag.equals(tabBar.getCurrentTabTag())) {
            tabBar.tabChangeListener.onTabChanged(tabTag);
        }
    }
}
