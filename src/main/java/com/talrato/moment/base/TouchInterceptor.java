package com.talrato.moment.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the touches on a TalratoFragment's content view, so they don't fall through to the page
 * beneath it.
 */
final class TouchInterceptor implements View.OnTouchListener {
	private final TalratoFragment fragment;

	TouchInterceptor(TalratoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return fragment.isVisible();
	}
}
