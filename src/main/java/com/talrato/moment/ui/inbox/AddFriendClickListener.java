package com.talrato.moment.ui.inbox;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.Talrato;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.sdk.api.FollowingApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.util.ToastUtils;

/**
 * Adds the inbox's member as a friend: the user follows them (followings/add); once that went
 * through they are a friend, new on the friend list, and the panel shows so.
 */
final class AddFriendClickListener implements View.OnClickListener {
	private final InboxFeedPage page;
	private final Contact contact;

	AddFriendClickListener(InboxFeedPage page, Contact contact) {
		this.page = page;
		this.contact = contact;
	}

	@Override
	public void onClick(View v) {
		FollowingApi.addFollowing(contact.userId).then(new BooleanHandler() {
			@Override
			public void onResult(boolean success) {
				if (!success) {
					if (page.getActivity() != null) ToastUtils.showToast(page.getActivity(), R.string.unknown_error);
					return;
				}
				contact.isFriend = true;
				Talrato.core.friends.add(contact);
				if (page.getView() != null) InboxFeedPage.updateRelationshipView(page, Relationship.FOLLOWED, contact);
			}
		});
	}
}
