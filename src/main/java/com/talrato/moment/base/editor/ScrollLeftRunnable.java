package com.talrato.moment.base.editor;

import android.graphics.Rect;

/**
 * Checks again, a while after the list scrolled left, whether the dragged cell is still at an edge
 * (and scrolls on if so).
 */
class ScrollLeftRunnable implements Runnable {
	private final DynamicListView listView;
	private final Rect dragRect;

	ScrollLeftRunnable(DynamicListView listView, Rect dragRect) {
		this.listView = listView;
		this.dragRect = dragRect;
	}

	@Override
	public void run() {
		if (listView.dragRect == dragRect) listView.updateScrollEdgeState();
	}
}
