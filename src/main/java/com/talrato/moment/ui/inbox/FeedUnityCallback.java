package com.talrato.moment.ui.inbox;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.util.PathUtil;

/**
 * Unity has loaded the selected mail's folder, or failed to: a loaded folder plays, a failure
 * shows on the status.
 */
final class FeedUnityCallback implements ValueCallback<Boolean> {
	private final InboxFeedPage page;

	FeedUnityCallback(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onValue(Boolean loaded) {
		if (page.getView() == null || page.selectedMail == null) return;
		if (loaded) {
			InboxFeedPage.playPrepared(page, PathUtil.folderOf(page.selectedMail.record.path));
		} else {
			page.progressBar.setVisibility(View.GONE);
			page.statusText.setText(R.string.unknown_error);
		}
	}
}
