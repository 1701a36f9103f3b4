/*
 * Gathers the contacts at the friend list's checked positions, drops repeats and broadcasts
 * launchStudio with them. When nothing is picked, nothing is sent.
 */
package com.talrato.moment.ui.inbox;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.model.Contact;

import java.util.ArrayList;

/**
 * The send button: the app's studio opens (launchStudio) to record a mail to the friends picked
 * on the list ("contacts").
 */
final class FriendsReplyClickListener implements View.OnClickListener {
	private final FriendsPage page;

	FriendsReplyClickListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ExpandableListView listView = page.findView(R.id.friends_page_listview);
		ArrayList<Contact> picked = new ArrayList<Contact>();
		// This can be null while the list has no choice mode, which is set only on the first
		// friend tap. It may also hold false entries for unchecked rows.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			// Flat positions also cover group title rows, whose items are not Contacts, so the
			// instanceof check skips them.
			Object item = checked.valueAt(i) ? listView.getItemAtPosition(checked.keyAt(i)) : null;
			if (item instanceof Contact && !picked.contains(item)) picked.add((Contact) item);
		}
		if (picked.isEmpty()) return;
		AppContext.broadcasts().broadcast(new Intent("com.talrato.moment.launchStudio").putParcelableArrayListExtra("contacts", picked));
	}
}
