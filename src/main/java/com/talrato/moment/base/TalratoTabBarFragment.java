/*
 * An abstract fragment base that owns one TalratoTabBar. It obtains the bar from the subclass's
 * createTabBar when initTabBar is called, and it forwards tab lookups to that bar. Subclasses fill
 * the tabs in setupTabs, which runs from onTabsReady. initTabBar must run before any getter; until
 * then tabBar is null.
 */
package com.talrato.moment.base;

import com.talrato.moment.base.tab.TalratoTabBar;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.base.tab.TabView;

import java.util.Collection;

abstract public class TalratoTabBarFragment extends TalratoFragment implements BackHandler {

	private TalratoTabBar tabBar;
	
	final public TalratoTabBar getTabBar() {
		return tabBar;
	}
	
	final public void initTabBar() {
		tabBar = createTabBar();
	}
	
	final public Collection<String> getTabIds() {
		return tabBar.getTabTags();
	}
	
	final public TabView getTabView(String tag) {
		return tabBar.getTabView(tag);
	}
	
	final public TabContentView getTabContentView(String tag) {
		return tabBar.getContentView(tag);
	}

	/**
	 * Same result as getTabContentView.
	 */
	final public TabContentView getTabContent(String tag) {
		return getTabContentView(tag);
	}

	final public TabContentView getCurrentTabContentView() {
		return tabBar.getCurrentContentView();
	}

	final public void reselectCurrentTab() {
		// Sets the current tab to itself, so selecting it runs again without changing which tab is
		// current.
		tabBar.setCurrentTab(tabBar.getCurrentTab());
	}
	
	@Override
	final public void onTabsReady() {
		setupTabs();
	}

	abstract protected TalratoTabBar createTabBar();
	
	abstract protected void setupTabs();

}
