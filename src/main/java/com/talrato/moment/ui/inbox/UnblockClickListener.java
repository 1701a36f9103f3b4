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
 * Unblocks the inbox's member (friend/unblock), and the panel shows so. No newer server path
 * unblocks a member of the older inbox, so the call fails, as a request that reached no server does,
 * and a toast tells it.
 */
final class UnblockClickListener implements View.OnClickListener {
	private final InboxFeedPage page;
	private final Contact contact;

	UnblockClickListener(InboxFeedPage page, Contact contact) {
		this.page = page;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		ApiCall.unanswered("friend/unblock").enqueue(new ResponseHandler<Object>() {
			@Override
			public void onResult(Object result) {
				contact.isBlocked = false;
				if (page.getView() != null) InboxFeedPage.updateRelationshipView(page, Relationship.UNBLOCKED, contact);
			}

			@Override
			public void failWith(ResponseException error) {
				if (page.getActivity() != null) ToastUtils.showToast(page.getActivity(), R.string.unknown_error);
			}
		});
	}
}
