package com.talrato.moment.base.editor;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once after a swap's layout: the overlay keeps the distance already dragged, and the swapped
 * neighbour slides from its old place to its new one over 150 ms.
 */
class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final DynamicListView listView;
	private final ViewTreeObserver observer;
	private final long swappedItemId;
	private final int dragDelta;
	private final int oldLeft;

	ReorderPreDrawListener(DynamicListView listView, ViewTreeObserver observer, long swappedItemId, int dragDelta, int oldLeft) {
		this.listView = listView;
		this.observer = observer;
		this.swappedItemId = swappedItemId;
		this.dragDelta = dragDelta;
		this.oldLeft = oldLeft;
	}

	@Override
	public boolean onPreDraw() {
		observer.removeOnPreDrawListener(this);
		listView.dragOffsetX += dragDelta;
		View view = listView.findViewForItemId(swappedItemId);
		if (view != null) {
			view.setTranslationX(oldLeft - view.getLeft());
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f);
			animator.setDuration(150);
			animator.start();
		}
		return true;
	}
}
