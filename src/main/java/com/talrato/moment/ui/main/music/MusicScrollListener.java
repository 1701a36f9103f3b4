package com.talrato.moment.ui.main.music;

import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps where the music list is scrolled, so a rebuilt list (refreshList) opens there again.
 */
final class MusicScrollListener implements AbsListView.OnScrollListener {
	private final MusicPage page;

	MusicScrollListener(MusicPage page) {
		this.page = page;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		page.savedScroll.index = firstVisibleItem;
		page.savedScroll.top = first != null ? first.getTop() : 0;
	}
}
