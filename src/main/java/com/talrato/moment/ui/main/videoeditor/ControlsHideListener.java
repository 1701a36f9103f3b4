/*
 * Hides the page's control panel when handed an animation, using INVISIBLE rather than GONE so the
 * panel keeps its place in the layout.
 */
package com.talrato.moment.ui.main.videoeditor;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The control panel hides once it has slid out.
 */
final class ControlsHideListener implements ValueConsumer<Animation> {
	private final VideoEditingPage page;

	ControlsHideListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.controlPanel.setVisibility(View.INVISIBLE);
	}
}
