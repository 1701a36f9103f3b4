package com.talrato.moment.ui.main;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The status icon over the display shows while its fade plays.
 */
final class StatusIconAnimationStart implements ValueConsumer<Animation> {
	private final MainPage page;
	private final View icon;

	StatusIconAnimationStart(MainPage page, View icon) {
		this.page = page;
		this.icon = icon;
	}

	@Override
	public void accept(Animation animation) {
		icon.setVisibility(View.VISIBLE);
	}
}
