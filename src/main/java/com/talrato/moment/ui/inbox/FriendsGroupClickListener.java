package com.talrato.moment.ui.inbox;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A tap on a group's title does nothing: the groups stay open.
 */
final class FriendsGroupClickListener implements ExpandableListView.OnGroupClickListener {
	private final FriendsPage page;

	FriendsGroupClickListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
