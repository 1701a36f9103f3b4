package com.talrato.moment.ui.inbox;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.talrato.moment.util.ScreenUtil;

/**
 * A tap on a friend picks them or lets them go; the send button takes taps while any friend is
 * picked.
 */
final class FriendsChildClickListener implements ExpandableListView.OnChildClickListener {
	private final FriendsPage page;

	FriendsChildClickListener(FriendsPage page) {
		this.page = page;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		parent.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		int flat = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
		parent.setItemChecked(flat, !parent.isItemChecked(flat));
		ScreenUtil.setEnabled(page.replyButton, parent.getCheckedItemCount() > 0);
		return true;
	}
}
