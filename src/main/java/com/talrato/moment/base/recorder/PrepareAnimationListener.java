package com.talrato.moment.base.recorder;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * Shows the voice recorder's "tap to record" view as its prepare animation starts.
 */
final class PrepareAnimationListener implements ValueConsumer<Animation> {
	private final TalratoVoiceRecorder recorder;

	PrepareAnimationListener(TalratoVoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void accept(Animation animation) {
		recorder.prepareView.setVisibility(View.VISIBLE);
	}
}
