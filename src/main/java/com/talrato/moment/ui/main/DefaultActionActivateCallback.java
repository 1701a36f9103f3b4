package com.talrato.moment.ui.main;

/**
 * Runs when the navigator's default action is current again (a pushed action such as the text
 * editor's was popped): the recording controls come back.
 */
final class DefaultActionActivateCallback implements Runnable {
	private final MainPage page;

	DefaultActionActivateCallback(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.restoreFromTips();
	}
}
