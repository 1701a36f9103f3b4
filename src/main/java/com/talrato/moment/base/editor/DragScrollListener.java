package com.talrato.moment.base.editor;

import com.talrato.moment.comp.ScrollStateListener;
import com.talrato.moment.comp.TwoWayListView;

/**
 * The clip list's scroll during a drag: a drop waits while the list moves and is finished once it
 * stops (or the drag at an edge scrolls on); when other cells come into sight, the dragged cell's
 * neighbours are found again and it swaps with one it has passed.
 */
class DragScrollListener implements ScrollStateListener {
	private final DynamicListView listView;
	private int firstVisible = -1, visibleCount = -1;

	DragScrollListener(DynamicListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(TwoWayListView view, int scrollState) {
		listView.dropLockCount = scrollState;
		if (scrollState != 0 || visibleCount <= 0) return;
		if (listView.dragging && listView.nearScrollEdge) listView.updateScrollEdgeState();
		else if (listView.dropPending) listView.finishDrag();
	}

	@Override
	public void onScroll(TwoWayListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean changed = firstVisible != -1 && (firstVisibleItem != firstVisible || firstVisibleItem + visibleItemCount != firstVisible + visibleCount);
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		if (changed && listView.dragging && listView.dragItemId != -1) {
			listView.updateNeighborIds(listView.dragItemId);
			listView.swapWithNeighbor();
		}
	}
}
