package com.talrato.moment.ui.inbox;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.Mail;

/**
 * The selected mail's recorded scene is here (its path) or could not be had (null): its folder
 * goes to Unity, or the status tells the failure. A mail no longer selected is left.
 */
final class VideoPreparedCallback implements ResultCallback<String> {
	private final InboxFeedPage page;
	private final Mail mail;

	VideoPreparedCallback(InboxFeedPage page, Mail mail) {
		this.page = page;
		this.mail = mail;
	}

	@Override
	public void onResult(String path) {
		if (page.getView() == null || page.selectedMail != mail) return;
		if (path == null) {
			page.progressBar.setVisibility(View.GONE);
			page.statusText.setText(R.string.unknown_error);
		} else {
			InboxFeedPage.prepareWorkFolder(page, mail);
		}
	}
}
