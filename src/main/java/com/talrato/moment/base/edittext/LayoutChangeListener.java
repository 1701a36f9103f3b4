package com.talrato.moment.base.edittext;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's layout: when the keyboard that a focused BackableEditText had goes away
 * (the back key closes it before the view sees the key), its FallbackListener is told.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final BackableEditText text;
	private boolean keyboardShown;

	LayoutChangeListener(BackableEditText text) {
		this.text = text;
	}

	@Override
	public void onGlobalLayout() {
		View root = text.getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		boolean shown = root.getHeight() - visible.bottom > root.getHeight() / 4;
		if (keyboardShown && !shown && text.hasFocus() && text.fallbackListener != null) {
			text.fallbackListener.onFallback();
		}
		keyboardShown = shown;
	}
}
