package com.talrato.moment.comp;

/**
 * Hears a TwoWayListView scroll: its state (0 idle, 1 moved by touch, 2 flung) and each change of
 * the children it shows.
 */
public interface ScrollStateListener {
	void onScrollStateChanged(TwoWayListView view, int scrollState);

	void onScroll(TwoWayListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
