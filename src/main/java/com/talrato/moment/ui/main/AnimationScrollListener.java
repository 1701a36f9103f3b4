package com.talrato.moment.ui.main;

import android.widget.AbsListView;

/**
 * Tells the animation tab's section listener which row is at the top, each time it changes.
 */
final class AnimationScrollListener implements AbsListView.OnScrollListener {
	private final AnimationPage page;
	private int lastIndex = -1;

	AnimationScrollListener(AnimationPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == lastIndex) return;
		lastIndex = firstVisibleItem;
		page.dispatchIndex(firstVisibleItem);
	}
}
