/*
 * Shows the user's friend list with a search bar and a back button, giving each widget a listener
 * object that receives this page. onCreateContent loads the friends from the contacts manager into
 * the friends field and fills the list. refreshList rebuilds the adapter from that field, while
 * showFriends shows any other list passed to it. Back presses pop the parent fragment's back
 * stack.
 */
package com.talrato.moment.ui.invite;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.model.Contact;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.widget.TalratoSearchBar;
import com.talrato.moment.widget.TalratoTitleBar;

import java.util.List;

public class EditFriendsPage extends TalratoFragment {
	public static final String TAG = EditFriendsPage.class.getSimpleName();
	ListView listView;
	List<Contact> friends;

	void showFriends(List<Contact> list) {
		this.listView.setAdapter(new EditFriendsAdapter(this, list));
	}

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.edit_friends_page, container);
		((TalratoSearchBar) findView(R.id.edit_friends_searchbar)).setOnSearchListener(new EditFriendsSearchListener(this));
		((TalratoTitleBar) findView(R.id.edit_friends_titlebar)).setPreviousButtonClickListener(new EditFriendsBackListener(this));
		this.listView = (ListView) findView(R.id.edit_friends_listview);
		this.listView.setOnItemClickListener(new EditFriendsItemClickListener(this));
		// The list is fetched once per view creation, and later refreshList calls reuse this
		// snapshot.
		this.friends = Talrato.managers.contacts.getFriends();
		refreshList();
	}

	public final void refreshList() {
		this.listView.setAdapter(new EditFriendsAdapter(this, this.friends));
	}

	@Override
	public final boolean consumesBackPress() {
		FragmentHelper.popBackStack(getParentFragment());
		return true;
	}
}
