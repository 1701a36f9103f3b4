package com.talrato.moment.base;

/**
 * Told the name of a TalratoNavigator's action each time one is applied.
 */
public interface OnNavigatorActionChangeListener {
	void onNavigatorActionChanged(String name);
}
