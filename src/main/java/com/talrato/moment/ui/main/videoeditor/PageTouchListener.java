package com.talrato.moment.ui.main.videoeditor;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the page outside the clips brings the controls back.
 */
final class PageTouchListener implements View.OnTouchListener {
	private final VideoEditingPage page;

	PageTouchListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) page.setControlsVisible(true);
		return true;
	}
}
