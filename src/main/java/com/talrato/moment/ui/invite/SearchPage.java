/*
 * Friend search tab inside the find-friends flow. A search bar listener hands the query to search,
 * which reveals a spinner footer and sends the query and recent queries to the users API, and a
 * callback holding this page receives the results. refreshTab renders selectedFriends as one
 * expandable group, restores the saved scroll position and expands every group. The parent
 * fragment must be a FindFriendsPage, since refreshTab casts it to read edit mode.
 */
package com.talrato.moment.ui.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talrato.moment.LimitedQueue;
import com.talrato.moment.R;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.model.enums.TabLabel;
import com.talrato.moment.util.ApiClient;
import com.talrato.moment.widget.TalratoSearchBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchPage extends TabContentView {
	/**
	 * Holds the row index and pixel offset that refreshTab restores through setSelectionFromTop.
	 */
	final ListPosition scrollPosition = new ListPosition();
	/**
	 * LinkedHashSet keeps friends in the order they were first added and drops duplicates, so the
	 * rendered list follows selection order.
	 */
	final Set<Contact> selectedFriends = new LinkedHashSet();
	final LimitedQueue<String> recentQueries = new LimitedQueue(10);
	boolean searching;
	String query;
	private ExpandableListView listView;
	RelativeLayout header;
	private final AbsListView.OnScrollListener scrollListener = new SearchScrollListener(this);

	// Shows the loading footer and runs the search for the current query.
	void search() {
		// A null or empty query is ignored, so no request is sent and the spinner stays hidden.
		if (this.query != null && !this.query.isEmpty()) {
			this.header.setVisibility(View.VISIBLE);
			ApiClient.getInstance().users().search(this.query, this.recentQueries, new SearchResultCallback(this));
		}
	}

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.find_friends_search_page, container);
		((TalratoSearchBar) findView(R.id.find_friends_searchbar)).setOnSearchListener(new SearchQueryListener(this));
		this.listView = ((ExpandableListView) findView(R.id.find_friends_listview));
		this.listView.setOnGroupClickListener(new SearchGroupClickListener(this));
		this.listView.setOnScrollListener(this.scrollListener);
		// The pull-to-refresh header layout is reused as a loading footer: its text, timestamp and
		// image are hidden, so only the spinner remains.
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ptr_header, null);
		this.header = ((RelativeLayout) view.findViewById(R.id.ptr_id_header));
		this.header.findViewById(R.id.ptr_id_text).setVisibility(View.GONE);
		this.header.findViewById(R.id.ptr_id_last_updated).setVisibility(View.GONE);
		this.header.findViewById(R.id.ptr_id_image).setVisibility(View.GONE);
		ProgressBar spinner = (ProgressBar) this.header.findViewById(R.id.ptr_id_spinner);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
		// CENTER_HORIZONTAL centres the spinner.
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		spinner.setLayoutParams(layout);

		this.listView.addFooterView(view);
		// Stays hidden until search() shows it.
		this.header.setVisibility(View.GONE);
	}

	@Override
	public final void refreshTab() {
		List<String> headers = new ArrayList();
		// The group title appears only when at least one friend is selected.
		if (!this.selectedFriends.isEmpty()) headers.add(getString(R.string.friends_on_talrato));

		List<List<Contact>> children = new ArrayList();
		children.add(new ArrayList(this.selectedFriends));

		boolean editMode = ((FindFriendsPage) getParentFragment()).isEditMode();
		SearchResultsAdapter adapter = new SearchResultsAdapter(getActivity(), headers, children, TabLabel.valueOf(getLabelName()), editMode);
		this.listView.setAdapter(adapter);
		this.listView.setSelectionFromTop(this.scrollPosition.position, this.scrollPosition.top);

		// Every group the adapter reports is expanded, so its children show without a tap.
		int size = adapter.getGroupCount();
		for (int pos = 0; pos < size; pos++) {
			this.listView.expandGroup(pos);
		}
	}
}
