package com.talrato.moment.ui.share;

import android.view.View;

/**
 * The preview's back button goes back as the back key does.
 */
final class BackClickListener implements View.OnClickListener {
	private final VideoPreviewPage page;

	BackClickListener(VideoPreviewPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.consumesBackPress();
	}
}
