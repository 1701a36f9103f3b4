package com.talrato.moment.util;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.R;
import com.talrato.moment.callback.ValueConsumer;

/**
 * The older pages' view transitions, each with the callbacks run as its animation starts and ends
 * (either may be null); AnimHelper plays them.
 */
public class TransitionUtil {

	public static void animate(View view, int animId, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
		AnimHelper.startAnimation(view, animId, onStart, onEnd);
	}

	public static void playAnimation(View view, int animId, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
		AnimHelper.startAnimation(view, animId, onStart, onEnd);
	}

	public static void slideIn(View view, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
		AnimHelper.slideInFromBottom(view, onStart, onEnd);
	}

	public static void slideOut(View view, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
		AnimHelper.slideOutToBottom(view, onStart, onEnd);
	}

	public static void fadeIn(View view, ValueConsumer<Animation> onEnd) {
		AnimHelper.fadeIn(view, null, onEnd);
	}

	public static void fadeOut(View view, ValueConsumer<Animation> onEnd) {
		AnimHelper.fadeOut(view, null, onEnd);
	}

	/**
	 * Pulses the view (its alpha, back and forth) until stopPulse.
	 */
	public static void startPulse(View view, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
		AnimHelper.startAnimation(view, R.anim.alpha_fade, onStart, onEnd);
	}

	public static void stopPulse(View view, ValueConsumer<Animation> onStart, ValueConsumer<Animation> onEnd) {
		Animation pulse = view.getAnimation();
		if (onStart != null) onStart.accept(pulse);
		view.clearAnimation();
		if (onEnd != null) onEnd.accept(pulse);
	}
}
