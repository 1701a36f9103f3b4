package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A relationship changed (UpdateRelationship) while the friend list is started: it is read again.
 */
final class FriendsRelationshipReceiver extends BroadcastReceiver {
	private final FriendsPage page;

	FriendsRelationshipReceiver(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() != null) FriendsPage.reloadFriends(page);
	}
}
