package com.talrato.moment.ui.inbox;

import com.talrato.moment.model.Contact;
import com.talrato.moment.widget.OnSearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The friend search: both groups show only the friends whose name or shown name holds the text
 * (any case); an empty text shows them all.
 */
final class FriendsSearchListener implements OnSearchListener {
	private final FriendsPage page;

	FriendsSearchListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public void onSearch(String text) {
		String query = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
		page.showGroups(filter(page.newFriends, query), filter(page.friends, query));
	}

	private static List<Contact> filter(List<Contact> contacts, String query) {
		List<Contact> found = new ArrayList<Contact>();
		for (Contact contact : contacts) {
			if (query.isEmpty() || contact.name.toLowerCase(Locale.getDefault()).contains(query)
					|| contact.displayName.toLowerCase(Locale.getDefault()).contains(query)) found.add(contact);
		}
		return found;
	}
}
