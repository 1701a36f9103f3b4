package com.talrato.moment.ui.main;

import com.talrato.moment.base.recorder.CancelListener;

/**
 * The recorder's cancel button asks to delete the recording.
 */
final class RecordCancelListener implements CancelListener {
	private final MainPage page;

	RecordCancelListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onCancel() {
		page.showDeleteDialog();
	}
}
