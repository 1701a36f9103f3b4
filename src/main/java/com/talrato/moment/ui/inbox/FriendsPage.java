/*
 * Shows the user's friends in an expandable list, with a "new friends" group above the full friend
 * list, both read from Talrato.core.friends. onCreateContent fills the friends and newFriends
 * lists, wires the title bar, search bar, reply button and list listeners, then calls refresh,
 * which rebuilds the adapter through showGroups. reloadFriends replaces only the friends list and
 * redraws. While the page is started it listens for relationship broadcasts and tells the parent
 * InboxPage that friends were seen.
 */
package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.BackHandler;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.TalratoSearchBar;
import com.talrato.moment.widget.TalratoTitleBar;

import java.util.ArrayList;
import java.util.List;

public class FriendsPage extends TalratoFragment implements BackHandler {

	public static final String TAG = FriendsPage.class.getSimpleName();
	
	Button replyButton;
	
	private ExpandableListView listView;
	
	/**
	 * Holds the list position and top offset that showGroups restores after each adapter rebuild,
	 * so redrawing does not jump the list back to the start.
	 */
	final ListPosition scrollState = new ListPosition();

	final List<Contact> newFriends = new ArrayList<Contact>();
	final List<Contact> friends = new ArrayList<Contact>();
	final List<Contact> pendingFriends = new ArrayList<Contact>();

	private final BroadcastReceiver relationshipReceiver = new FriendsRelationshipReceiver(this);
	final BroadcastReceiver friendsReceiver = new FriendsUpdateReceiver(this);

	// reload the friend list and redraw the groups
	static void reloadFriends(FriendsPage page) {
		// Clearing before addAll keeps repeated reloads from duplicating contacts; newFriends is
		// left as it was.
		page.friends.clear();
		page.friends.addAll(Talrato.core.friends.getAll());
		page.refresh();
	}

	@Override
	public final boolean consumesBackPress() {
		// Back pops this page off the parent's child stack and returns true, so the press goes no
		// further.
		FragmentHelper.popChild(getParentFragment());
		return true;
	}

	@Override
	protected final void onCreateContent(ViewGroup viewGroup, Bundle state) {
		inflateContent(R.layout.friends_page, viewGroup);

		((TalratoTitleBar) findView(R.id.friends_page_titlebar)).setPreviousButtonClickListener(new FriendsBackClickListener(this))
				.setNextButtonClickListener(new FriendsNextClickListener(this));
		((TalratoSearchBar) findView(R.id.friends_page_searchbar)).setOnSearchListener(new FriendsSearchListener(this));

		replyButton = (Button) findView(R.id.friends_page_button_reply);
		replyButton.setOnClickListener(new FriendsReplyClickListener(this));
		ScreenUtil.setEnabled(replyButton, false);

		friends.addAll(Talrato.core.friends.getAll());
		// friends whose id is in the new friend id list
		List<String> newFriendIds = Talrato.core.friends.getNewIds();
		List<Contact> matched = new ArrayList<Contact>();
		// newFriends keeps the order of friends, not of the id list, and ids with no matching
		// friend are dropped: ids [b, x] with friends [a, b, c] give [b].
		for (Contact contact : friends) {
			if (newFriendIds.contains(contact.id))
				matched.add(contact);
		}
		newFriends.addAll(matched);

		listView = (ExpandableListView) findView(R.id.friends_page_listview);
		listView.setOnGroupClickListener(new FriendsGroupClickListener(this));
		listView.setOnChildClickListener(new FriendsChildClickListener(this));
		listView.setOnScrollListener(new FriendsScrollListener(this));

		// Must come after listView is assigned, since showGroups writes to it.
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so relationship updates are handled only
		// while the page is started.
		listenForBroadcasts(relationshipReceiver, "com.talrato.moment.UpdateRelationship");
		((InboxPage) getParentFragment()).onFriendsUpdated();
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.broadcasts().unregister(relationshipReceiver);
	}

	@Override
	public final void refresh() {
		showGroups(newFriends, friends);
	}

	/**
	 * A group is added only when its list is non-empty, so indices shift: with no new friends,
	 * group 0 is the friend list. The adapter gets copies, so later list changes show only after
	 * the next refresh. Every group is expanded, then the saved scroll position is restored.
	 */
	public final void showGroups(List<Contact> newFriends, List<Contact> friends) {
		List<String> groupNames = new ArrayList<String>();
		List<List<Contact>> children = new ArrayList<List<Contact>>();

		if (!newFriends.isEmpty()) {
			groupNames.add(getString(R.string.new_friends));
			children.add(new ArrayList<Contact>(newFriends));
		}

		if (!friends.isEmpty()) {
			groupNames.add(getString(R.string.friends));
			children.add(new ArrayList<Contact>(friends));
		}

		listView.setAdapter(new FriendsAdapter(this, groupNames, children));
		int groupCount = groupNames.size();
		for (int i = 0; i < groupCount; i++)
			listView.expandGroup(i);

		listView.setSelectionFromTop(scrollState.position, scrollState.top);
	}

	public static void show(Fragment currentFragment) {
		TalratoFragment friendsPage = new FriendsPage();
		// Adds the page as a child of currentFragment in its page_anchor container.
		FragmentHelper.addChild(currentFragment, R.id.page_anchor, friendsPage);
	}

}
