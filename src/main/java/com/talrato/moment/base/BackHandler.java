package com.talrato.moment.base;

/**
 * A page that handles the back press itself (TalratoFragment.dispatchBackPress asks it through
 * consumesBackPress) and, as a tab bar page, is told when its tabs are ready.
 */
public interface BackHandler {
	boolean consumesBackPress();

	default void onTabsReady() {
	}
}
