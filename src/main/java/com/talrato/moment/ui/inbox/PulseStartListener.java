package com.talrato.moment.ui.inbox;

import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The record button's pulse begins: it pulses from full sight.
 */
final class PulseStartListener implements ValueConsumer<Animation> {
	private final InboxPage page;

	PulseStartListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.startRecordButton.setAlpha(1f);
	}
}
