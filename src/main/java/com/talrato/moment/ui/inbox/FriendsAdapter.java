/*
 * Feeds an expandable list from two parallel lists: groupNames.get(i) titles the group whose
 * contacts are children.get(i). Rows reuse the view the list passes back and inflate a platform
 * layout only when there is none. Group rows show the group name. Child rows use a multiple-choice
 * layout, so the list's checked state shows on them. Ids are plain positions, and ids are declared
 * unstable.
 */
package com.talrato.moment.ui.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talrato.moment.model.Contact;

import java.util.List;

/**
 * The friend list's groups (new friends, friends) with the friends in each, by their shown name
 * (or name), each a row that can be picked.
 */
class FriendsAdapter extends BaseExpandableListAdapter {
	private final FriendsPage page;
	private final List<String> groupNames;
	/**
	 * Must have one entry per group name, in the same order; getChildrenCount and getChild index
	 * it by group position, so a shorter list throws.
	 */
	private final List<List<Contact>> children;

	FriendsAdapter(FriendsPage page, List<String> groupNames, List<List<Contact>> children) {
		this.page = page;
		this.groupNames = groupNames;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public Contact getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group only, so the first friend of each group gets id
		// 0; hasStableIds returning false fits this.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(page.getActivity()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(getGroup(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The root of this platform layout is a CheckedTextView, a TextView, so the cast holds and
		// the row can show a check.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(page.getActivity()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
		Contact contact = getChild(groupPosition, childPosition);
		// A friend with an empty shown name is listed by name; a null shown name would throw here.
		view.setText(contact.displayName.isEmpty() ? contact.name : contact.displayName);
		return view;
	}
}
