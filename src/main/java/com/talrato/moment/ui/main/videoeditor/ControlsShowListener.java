/*
 * Makes the page's control panel VISIBLE on each accepted animation, which undoes the hide
 * listener's INVISIBLE on the same panel.
 */
package com.talrato.moment.ui.main.videoeditor;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The control panel shows as it starts sliding in.
 */
final class ControlsShowListener implements ValueConsumer<Animation> {
	private final VideoEditingPage page;

	ControlsShowListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.controlPanel.setVisibility(View.VISIBLE);
	}
}
