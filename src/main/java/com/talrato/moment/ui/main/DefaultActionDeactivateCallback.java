package com.talrato.moment.ui.main;

/**
 * Runs when another navigator action is pushed over the default one: the recording controls hide
 * while it is current.
 */
final class DefaultActionDeactivateCallback implements Runnable {
	private final MainPage page;

	DefaultActionDeactivateCallback(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.hideForTips(false, false);
	}
}
