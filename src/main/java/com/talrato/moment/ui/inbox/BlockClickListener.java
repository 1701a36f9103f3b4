package com.talrato.moment.ui.inbox;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.util.ToastUtils;

/**
 * Blocks the inbox's member (friend/block), and the panel shows so. No newer server path blocks
 * a member of the older inbox, so the call fails, as a request that reached no server does, and a
 * toast tells it.
 */
final class BlockClickListener implements View.OnClickListener {
	private final InboxFeedPage page;
	private final Contact contact;

	BlockClickListener(InboxFeedPage page, Contact contact) {
		this.page = page;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		ApiCall.unanswered("friend/block").enqueue(new ResponseHandler<Object>() {
			@Override
			public void onResult(Object result) {
				contact.isBlocked = true;
				if (page.getView() != null) InboxFeedPage.updateRelationshipView(page, Relationship.BLOCKED, contact);
			}

			@Override
			public void failWith(ResponseException error) {
				if (page.getActivity() != null) ToastUtils.showToast(page.getActivity(), R.string.unknown_error);
			}
		});
	}
}
