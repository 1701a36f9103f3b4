package com.talrato.moment.ui.main.videoeditor;

import android.view.View;

/**
 * Cancel closes the editor as back does.
 */
final class CancelClickListener implements View.OnClickListener {
	private final VideoEditingPage page;

	CancelClickListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		VideoEditingPage.hide(page);
	}
}
