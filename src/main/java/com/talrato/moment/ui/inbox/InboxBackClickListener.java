package com.talrato.moment.ui.inbox;

import android.view.View;

/**
 * The title bar's back button: back to the page under the inbox list.
 */
final class InboxBackClickListener implements View.OnClickListener {
	private final InboxPage page;

	InboxBackClickListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.getActivity() != null) page.getActivity().onBackPressed();
	}
}
