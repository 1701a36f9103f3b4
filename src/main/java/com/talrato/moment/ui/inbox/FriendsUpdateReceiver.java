package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.Talrato;
import com.talrato.moment.model.Contact;

import java.util.List;

/**
 * The friends changed: the new friends' group is chosen again from the new friend ids, and the
 * list is read again.
 */
final class FriendsUpdateReceiver extends BroadcastReceiver {
	private final FriendsPage page;

	FriendsUpdateReceiver(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		List<String> newIds = Talrato.core.friends.getNewIds();
		page.newFriends.clear();
		for (Contact contact : Talrato.core.friends.getAll()) {
			if (newIds.contains(contact.id)) page.newFriends.add(contact);
		}
		FriendsPage.reloadFriends(page);
	}
}
