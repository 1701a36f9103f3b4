package com.talrato.moment.ui.inbox;

import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The record button's pulse ended without being stopped (its view was cleared): it starts again
 * while the page is shown.
 */
final class PulseEndListener implements ValueConsumer<Animation> {
	private final InboxPage page;

	PulseEndListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		if (page.animating && page.isResumed()) {
			page.animating = false;
			page.startRecordPulse();
		}
	}
}
