/*
 * Passing the same flag as both value and mask sets only FLAG_NOT_TOUCHABLE and leaves other
 * window flags alone; the window stays untouchable until something clears it, as PageCloseListener
 * does.
 */
package com.talrato.moment.ui.main.face;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;

/**
 * While the custom faces page slides out, the activity takes no touches.
 */
final class ActivityHideListener implements ValueConsumer<Animation> {
	private final TalratoActivity activity;

	ActivityHideListener(TalratoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void accept(Animation animation) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
