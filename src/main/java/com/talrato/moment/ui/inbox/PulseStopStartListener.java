package com.talrato.moment.ui.inbox;

import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The record button's pulse is being stopped: the button takes no tap until it is at rest.
 */
final class PulseStopStartListener implements ValueConsumer<Animation> {
	private final InboxPage page;

	PulseStopStartListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.startRecordButton.setEnabled(false);
	}
}
