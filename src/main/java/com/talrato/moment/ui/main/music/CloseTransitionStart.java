/*
 * Blocks every touch on the activity's window when the page's closing slide starts; the animation
 * argument is not read, and the flag stays set until something clears it.
 */
package com.talrato.moment.ui.main.music;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;

/**
 * While the music page slides, the activity takes no touches.
 */
final class CloseTransitionStart implements ValueConsumer<Animation> {
	private final TalratoActivity activity;

	CloseTransitionStart(TalratoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void accept(Animation animation) {
		// Passing the same flag as value and mask turns on only that bit and leaves the window's
		// other flags as they were.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
