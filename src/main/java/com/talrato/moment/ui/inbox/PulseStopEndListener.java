package com.talrato.moment.ui.inbox;

import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The record button's pulse has stopped: the button is at rest, in full sight.
 */
final class PulseStopEndListener implements ValueConsumer<Animation> {
	private final InboxPage page;

	PulseStopEndListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.startRecordButton.setAlpha(1f);
		page.startRecordButton.setEnabled(true);
	}
}
