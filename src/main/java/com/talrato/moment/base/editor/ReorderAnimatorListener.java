package com.talrato.moment.base.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * The dropped cell's settling: no new drag starts while it runs, and at its end the cell shows
 * again in place of the overlay.
 */
class ReorderAnimatorListener extends AnimatorListenerAdapter {
	private final DynamicListView listView;
	private final View view;

	ReorderAnimatorListener(DynamicListView listView, View view) {
		this.listView = listView;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		listView.setEnabled(false);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		listView.resetDragState(view);
	}
}
