package com.talrato.moment.ui.main;

import com.talrato.moment.widget.ActionDialog;

/**
 * The delete dialog's button 1 (Delete) discards the recording; any other choice keeps it.
 */
final class DeleteConfirmListener implements ActionDialog.OnActionListener {
	private final MainPage page;

	DeleteConfirmListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onAction(int button) {
		if (button == 1) page.discardRecording();
	}
}
