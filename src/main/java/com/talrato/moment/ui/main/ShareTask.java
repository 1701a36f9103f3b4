package com.talrato.moment.ui.main;

import android.os.Bundle;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.PendingTask;
import com.talrato.moment.ui.share.VideoPreviewPage;

/**
 * Opens the share preview of the recorded video over the main page (posted, after the work under
 * way), with the music choice and the page's extras.
 */
final class ShareTask implements PendingTask {
	private final MainPage page;
	private final Bundle args;

	ShareTask(MainPage page, Bundle args) {
		this.page = page;
		this.args = args;
	}

	@Override
	public void run() {
		if (page.getActivity() != null) VideoPreviewPage.show((TalratoActivity) page.getActivity(), args, page);
	}
}
