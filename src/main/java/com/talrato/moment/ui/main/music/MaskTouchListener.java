package com.talrato.moment.ui.main.music;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the mask beside the music page closes it, as back does.
 */
final class MaskTouchListener implements View.OnTouchListener {
	private final MusicPage page;

	MaskTouchListener(MusicPage page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) page.consumesBackPress();
		return true;
	}
}
