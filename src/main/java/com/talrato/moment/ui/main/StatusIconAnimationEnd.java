/*
 * INVISIBLE rather than GONE keeps the icon's layout space, so the display beneath does not shift
 * when the icon hides.
 */
package com.talrato.moment.ui.main;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The status icon hides again when its fade ends.
 */
final class StatusIconAnimationEnd implements ValueConsumer<Animation> {
	private final MainPage page;
	private final View icon;

	StatusIconAnimationEnd(MainPage page, View icon) {
		this.page = page;
		this.icon = icon;
	}

	@Override
	public void accept(Animation animation) {
		icon.setVisibility(View.INVISIBLE);
	}
}
