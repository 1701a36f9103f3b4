package com.talrato.moment.base.editor;

import android.animation.ValueAnimator;

/**
 * Redraws the editor at each frame of the dropped cell's settling.
 */
class ReorderAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final DynamicListView listView;

	ReorderAnimatorUpdateListener(DynamicListView listView) {
		this.listView = listView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		listView.editor.invalidate();
	}
}
