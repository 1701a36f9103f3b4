/*
 * Shows the campaign dashboard as a paged RecyclerView list whose rows are a filter header,
 * campaign cards or a no-results placeholder, all Campaign objects told apart by two sentinel
 * instances. A filter choice or a search query clears the paging state and rows, then calls
 * startLoading; loadCampaigns picks the list or search API from searchActive, and campaignCallback
 * appends each page on the UI thread. A row's options button stores its campaign in
 * selectedCampaign before showing a context menu, and the chosen action later updates or removes
 * that same object. A broadcast receiver, registered between attach and detach, patches status or
 * removes rows by id.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.view.CampaignDashboardFilter;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.google.common.collect.Lists;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Paged list of campaigns. The filter header (FILTER_ITEM) sits at row 0 unless search results are
 * shown, and campaign rows follow it. startLoading only marks the swipe container as
 * loading; the fetch itself runs in loadCampaigns, the container's load listener.
 */
public class CampaignListPage extends LayerFragment {
	private static final String TAG = "CampaignListPage";

	/**
	 * Header row shown at position 0; displays the name of the selected filter.
	 */
	static class FilterViewHolder extends AppRecyclerView.BaseViewHolder {
		@BindView(R.id.textview) TextView name;

		public FilterViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * selected indexes campaign_dashboard_types, so it must lie inside that array;
		 * itemSelected reads campaign_dashboard_filter_values at the same index.
		 */
		public void bindFilterType(Resources r, int selected) {
			String[] types = r.getStringArray(R.array.campaign_dashboard_types);
			name.setText(types[selected]);
		}
	}

	/**
	 * Card for one campaign; bindHolder fills its views from the row's Campaign.
	 */
	static class DashboardViewHolder extends AppRecyclerView.BaseViewHolder {
		@BindView(R.id.textview_name) TextView name;
		@BindView(R.id.textview_type) TextView type;
		@BindView(R.id.imageview_option) ImageView option;
		@BindView(R.id.textview_status) TextView status;
		@BindView(R.id.textview_schedule) TextView schedule;
		@BindView(R.id.textview_cost) AutofitTextView cost;
		@BindView(R.id.textview_cost_type) TextView costType;
		@BindView(R.id.textview_spend) TextView spend;

		public DashboardViewHolder(View itemView) {
			super(itemView);
			// cost is used right after super returns, so the fields must already be bound by then;
			// size-to-fit shrinks the amount text to fit its width.
			cost.setSizeToFit(true);
		}
	}

	static class NoResultViewHolder extends AppRecyclerView.BaseViewHolder {
		/**
		 * The search_no_result root is cast to TextView, so that layout's root must be a TextView.
		 */
		public NoResultViewHolder(View itemView) {
			super(itemView);
			((TextView) itemView).setText(R.string.no_results);
		}
	}

	/**
	 * Holds the mixed row list; view type 1 is the filter header, 2 the placeholder and 0 every
	 * other row.
	 */
	public static class CampaignAdapter extends AppRecyclerView.BaseListAdapter {
		/**
		 * Shared by every page instance; rows are recognised as header or placeholder by equals
		 * against these objects, and the static block gives each an id because the receiver
		 * compares ids on every row.
		 */
		public static final Campaign FILTER_ITEM = new Campaign();
		public static final Campaign NO_RESULTS_ITEM = new Campaign();
		static {
			FILTER_ITEM.id = "filter";
			NO_RESULTS_ITEM.id = "no_results";
		}

		private CampaignActionListener listener;
		/**
		 * Reads the campaign from the tag bindHolder put on the options view, so a recycled holder
		 * still reports its current row.
		 */
		private final View.OnClickListener clickListener = v -> {
			Campaign item = (Campaign) v.getTag();
			listener.onOptionsClick(v, item);
		};
		/**
		 * Index of the shown filter; bindHolder passes it to the header, and it starts at the
		 * first entry.
		 */
		int filterIndex = 0;
		/**
		 * Resolves the clicked position to its campaign at click time.
		 */
		private final AppRecyclerView.OnItemClickListener itemClickListener = (v, pos) -> listener.onCampaignClick((Campaign) getItem(pos));

		public CampaignAdapter(Fragment page, List<Campaign> list) {
			super(page, list);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolderForType(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			bindHolder((AppRecyclerView.BaseViewHolder) holder, pos);
		}

		@Override
		public int getItemViewType(int position) {
			// Example: for rows [FILTER_ITEM, c1, c2], position 0 gives 1 and positions 1 and 2
			// give 0.
			Campaign item = (Campaign) getItem(position);
			if (FILTER_ITEM.equals(item)) {
				return 1;
			}
			if (NO_RESULTS_ITEM.equals(item)) {
				return 2;
			}
			return 0;
		}

		public AppRecyclerView.BaseViewHolder createHolderForType(ViewGroup parent, int viewType) {
			switch (viewType) {
				case 1:
					AppRecyclerView.BaseViewHolder viewHolder = new FilterViewHolder(createItemView(parent, R.layout.campaign_dashboard_filter_collapse));
					// Tapping the header opens the filter overlay through onFilterClick.
					viewHolder.setOnItemClickListener((v, pos) -> listener.onFilterClick(v));
					return viewHolder;
				case 2:
					return new NoResultViewHolder(createItemView(parent, R.layout.search_no_result));
			}
			// Any type other than 1 and 2 gets a campaign card.
			DashboardViewHolder holder = new DashboardViewHolder(createItemView(parent, R.layout.campaign_dashboard_view));
			holder.setOnItemClickListener(itemClickListener);
			return holder;
		}

		public void bindHolder(AppRecyclerView.BaseViewHolder holder, int pos) {
			// The placeholder needs no binding here because its text is set in its constructor.
			if (holder instanceof DashboardViewHolder) {
				Campaign item = (Campaign) getItem(pos);
				DashboardViewHolder viewHolder = (DashboardViewHolder) holder;
				// The tag is read back by clickListener and by onCreateContextMenu.
				viewHolder.option.setTag(item);
				viewHolder.option.setOnClickListener(clickListener);
				viewHolder.name.setText(item.name);
				viewHolder.type.setText(R.string.visit_campaign);
				// Start and end dates on two lines, as "start -" then "end".
				viewHolder.schedule.setText(String.format("%s -\n%s", DateUtils.formatDate(item.schedule.startDate), DateUtils.formatDate(item.schedule.endDate)));
				// The amount shown beside the CPV label is spend.average, while the spend field
				// shows spend.total, both in the budget's currency.
				viewHolder.cost.setText(CurrencyAmount.format(item.budget.currency, item.spend.average));
				viewHolder.costType.setText(R.string.cpv);
				viewHolder.spend.setText(CurrencyAmount.format(item.budget.currency, item.spend.total));
				applyStatusStyle(viewHolder.status, item.status);
			}
			else if (holder instanceof FilterViewHolder) {
				FilterViewHolder viewHolder = (FilterViewHolder) holder;
				viewHolder.bindFilterType(getResources(), filterIndex);
			}
		}

		/**
		 * Maps status 0, 1 and 3 to the scheduled, active and completed labels; any other value, 2
		 * included, shows as paused. Example: state 1 sets the active label and its color.
		 */
		private void applyStatusStyle(TextView status, int state) {
			int color;
			switch (state) {
				case 0:
					status.setText(R.string.campaign_dashboard_filter_scheduled);
					color = Color.parseColor("#18D3CE");
					break;
				case 1:
					status.setText(R.string.campaign_dashboard_filter_active);
					color = Color.parseColor("#FF9831");
					break;
				case 3:
					status.setText(R.string.campaign_dashboard_filter_completed);
					color = Color.parseColor("#9B9B9B");
					break;
				default:
					status.setText(R.string.campaign_dashboard_filter_paused);
					color = Color.parseColor("#9B9B9B");
			}
			status.setTextColor(color);
			// Tints each compound drawable with SRC_IN so icons take the status color; empty slots
			// come back as null and are skipped.
			for (Drawable d: status.getCompoundDrawablesRelative()) {
				if (d != null) {
					d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
				}
			}
		}

		/**
		 * Must be set before any click, since all three click paths call listener directly.
		 */
		public void setListener(CampaignActionListener listener) {
			this.listener = listener;
		}
	} // end of CampaignAdapter

	/**
	 * Tags this page's context-menu items so onContextItemSelected can pass items of other groups
	 * to super; the value is the fragment's hashCode.
	 */
	public final int menuGroupId = hashCode();
	@BindView(R.id.swipe_container)
	AppSwipeRefreshLayout swipeContainer;
	@BindView(R.id.listview)
	RecyclerView listView;

	/**
	 * Sent as the filter argument of getCampaigns; empty until a filter is picked.
	 */
	private String filterValue = "";	// current filter
	private CampaignDashboardFilter filterView;
	private CampaignAdapter adapter;
	private Campaign selectedCampaign;	// current selected campaign

	private String searchQuery = "";	// current search
	private boolean searchActive;	// current is searching?
	private boolean searchLoading;	// is search loading?
	SearchView searchView;

	/**
	 * Paging state shared by list and search requests: cleared whenever the rows are rebuilt, and
	 * its hasMore decides whether the container may load another page.
	 */
	private final Page<Integer> pageParam = Page.ofKey(30, "offset");

	/**
	 * Counts the rows on the UI thread. Only a row with a non-empty name counts as
	 * a campaign, so a list holding just the filter header counts as empty.
	 */
	private final ResponseHandler<List<Campaign>> campaignCallback = new ResponseHandler<List<Campaign>>() {
		@Override
		public void onResult(List<Campaign> result) {
			// The adapter and views are touched only inside this runnable.
			runOnUiThread((Runnable) () -> {
				int size = adapter.getItemCount();
				int last = -1;
				for (int i = 0; i < size; ++i) {
					if (!TextUtils.isEmpty(((Campaign) adapter.getItem(i)).name)) {
						last = i;
						break;
					}
				}
				// true when the list holds no campaign yet
				boolean empty = last < 0;

				showResults(result, empty);
			});
		}

		// Emptiness is measured before the page is added, so the placeholder appears only when a
		// request returns nothing and no named row exists; an empty later page adds nothing.
		// Example: an empty first filter page over a list holding just the header adds
		// NO_RESULTS_ITEM at row 1.
		private void showResults(List<Campaign> result, boolean empty) {
			swipeContainer.setLoading(false);
			if (!result.isEmpty()) {
				adapter.addItems(result);
			}
			else if (empty) {
				adapter.addItem(CampaignAdapter.NO_RESULTS_ITEM);
			}
			swipeContainer.setLoadEnabled(pageParam.hasMore());
		}
	};

	/**
	 * Keeps rows in step with status changes and deletions sent by broadcast; the campaign id
	 * comes in the "data" extra.
	 */
	private final BroadcastReceiver campaignReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.talrato.moment.CampaignStateChanged": {
					String campaignId = intent.getStringExtra("data");
					int size = adapter.getItemCount();
					for(int i = 0; i < size; ++i) {
						Campaign item = (Campaign) adapter.getItem(i);
						// Only the first row with that id is patched; notifyItemChanged rebinds it
						// so applyStatusStyle redraws the status.
						if (item.id.equals(campaignId)) {
							// A missing "status" extra yields 0, which shows as scheduled.
							item.status = intent.getIntExtra("status", 0);
							adapter.notifyItemChanged(i);
							break;
						}
					}
					break;
				}
				case "com.talrato.moment.CampaignDeleted": {
					String campaignId = intent.getStringExtra("data");
					int size = adapter.getItemCount();
					for(int i = 0; i < size; ++i) {
						Campaign item = (Campaign) adapter.getItem(i);
						if (item.id.equals(campaignId)) {
							// Stops at the first match, since size no longer matches the list once
							// a row is removed.
							adapter.removeItemAt(i);
							break;
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Callbacks the adapter fires for header taps, options taps and card taps.
	 */
	interface CampaignActionListener {
		void onFilterClick(View v);
		void onOptionsClick(View v, Campaign item);
		void onCampaignClick(Campaign item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment with the header as its only row; onFragmentCreated attaches it
		// to the list.
		adapter = new CampaignAdapter(this, Lists.newArrayList(new Campaign[]{CampaignAdapter.FILTER_ITEM}));
		adapter.setListener(new CampaignActionListener() {
			@Override
			public void onFilterClick(View v) {
				// Opens a full-size overlay on the root view, padded so its content starts 16dp
				// above the tapped header; tapping the overlay itself removes it.
				filterView = new CampaignDashboardFilter(getContext());
				filterView.setSelected(adapter.filterIndex);
				filterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				filterView.setOnItemSelectListener((view, position) -> itemSelected(view, position));
				filterView.setPadding(0, v.getTop() - ViewUtils.dpToPixels(16f), 0, 0);
				filterView.setOnClickListener(view -> removeFromParent(view));
				getRootView().addView(filterView);
			}

			private void itemSelected(CampaignDashboardFilter view, int position) {
				removeFromParent(view);
				// A negative position closes the overlay without changing the filter.
				if (position < 0){
					return;
				}
				adapter.filterIndex = position;
				// Row 0 holds the header, so its holder is rebound at once with the new choice.
				FilterViewHolder viewHolder = (FilterViewHolder) listView.findViewHolderForAdapterPosition(0);
				viewHolder.bindFilterType(getResources(), position);

				// The display array and this value array are read by the same index, so they must
				// keep the same order; the value becomes filterValue.
				String[] types = getResources().getStringArray(R.array.campaign_dashboard_filter_values);
				onFilterChanged(types[position]);
			}

			// Does nothing if the view is already detached.
			private void removeFromParent(View view) {
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			}

			@Override
			public void onOptionsClick(View v, Campaign item) {
				// select the campaign so we know which one to apply for
				CampaignUtils.runIfNotRestricted(CampaignListPage.this, () -> {
					// selectedCampaign is set before the menu opens, and every context action
					// later acts on it.
					selectedCampaign = item;
					showContextMenu(v);
				});
			}

			@Override
			public void onCampaignClick(Campaign item) {
				Logger.debug(TAG, "onShowCampaignDetails: " + item);
				CampaignDashboardPage.show(CampaignListPage.this, item, 0);
			}
		});
	}

	@Override
	public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
		super.onFragmentCreated(rootView, savedInstanceState);

		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.addItemDecoration(new AppRecyclerView.EdgeSpacingDecoration(ViewUtils.dpToPixels(16f)));
		listView.setAdapter(adapter);

		// The container's own gesture stays off; loads start through setLoading and are handled by
		// loadCampaigns.
		swipeContainer.setEnabled(false);
		swipeContainer.setOnLoadListener(this::loadCampaigns);

		// First page, requested with the empty filter.
		startLoading();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Paired with unregisterReceiver in onDetach, so row updates arrive only while attached.
		registerReceiver(campaignReceiver, "com.talrato.moment.CampaignStateChanged", "com.talrato.moment.CampaignDeleted");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		unregisterReceiver(campaignReceiver);
		// Drops the load listener set in onFragmentCreated.
		swipeContainer.setOnLoadListener(null);
	}

	@Override
	public void invalidateToolbar(ToolbarController toolbar) {
		super.invalidateToolbar(toolbar);
		toolbar.setTitle(R.string.campaign_dashboard);
	}

	@Override
	public boolean handleBackPress() {
		// While searching, back collapses the search view and restores the list instead of leaving
		// the page.
		if (searchActive) {
			searchView.onActionViewCollapsed();
			resetQuery();
			return true;
		}
		return super.handleBackPress();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Uses hashCode() as group id, the same value as menuGroupId.
		MenuItem item = menu.add(hashCode(), 0, 0, R.string.search)
			.setIcon(R.drawable.search_icon_navi)
			.setActionView(new SearchView(getContext()));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// observe search operations
		searchView = (SearchView) item.getActionView();
		searchView.setIconified(true);
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getString(R.string.search));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				applySearchQuery(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Minimum 2 chars search
				if (newText.length() >= 2) {
					applySearchQuery(newText);
					return true;
				}
				// Shorter text sends no request and leaves the rows as they are.
				return false;
			}

			// Every accepted query restarts paging and drops all rows, the filter header too;
			// resetQuery puts the header back.
			void applySearchQuery(String query) {
				searchQuery = query;
				pageParam.clear();
				adapter.clearItems();
				// Re-enables paging, which an earlier last page may have turned off.
				swipeContainer.setLoadEnabled(true);
				startLoading();
			}
		});

		searchView.setOnSearchClickListener(this::onSearchClick);
		searchView.setOnCloseListener(this::onSearchClose);
		// Removes the magnifier icon inside the search field, if it has a parent.
		View magIcon = searchView.findViewById(R.id.search_mag_icon);
		ViewGroup parent = (ViewGroup) magIcon.getParent();
		if (parent != null) {
			parent.removeView(magIcon);
		}

		// Clears the search plate background and swaps in this app's close and search button
		// images.
		searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
		ImageView editBox = (ImageView) searchView.findViewById(R.id.search_close_btn);
		editBox.setImageResource(R.drawable.cancel_button);
		editBox = (ImageView) searchView.findViewById(R.id.search_button);
		editBox.setImageResource(R.drawable.search_icon_navi);
	}

	// mark search as active so that back press closes it
	private void onSearchClick(View v) {
		searchActive = true;
	}
	
	// restore to original page content when search is close
	private boolean onSearchClose() {
		resetQuery();
		// Returning false lets SearchView run its default close handling.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The tag is the row's campaign from bindHolder. Completed campaigns (status 3) offer only
		// duplicate; others offer edit and duplicate, plus delete for status 0, resume for 2 and
		// pause otherwise.
		Campaign item = (Campaign) v.getTag();
		if (3 == item.status) {
			menu.add(menuGroupId, 1, 0, R.string.duplicate);
		}
		else {
			menu.add(menuGroupId, 0, 0, R.string.edit);
			menu.add(menuGroupId, 1, 0, R.string.duplicate);

			switch (item.status) {
			case 0:
				menu.add(menuGroupId, 4, 0, R.string.delete);
				break;
			case 2:
				menu.add(menuGroupId, 3, 0, R.string.resume);
				break;
			default:
				menu.add(menuGroupId, 2, 0, R.string.pause);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (menuGroupId != item.getGroupId()) {
			return super.onContextItemSelected(item);
		}
		// Item ids come from onCreateContextMenu: 0 edit, 1 duplicate, 2 pause, 3 resume, 4
		// delete; pause and resume share one status-change call.
		switch(item.getItemId()) {
		case 0:
			// edit
			CampaignUtils.openCampaignEditor(this, selectedCampaign);
			return true;
		case 1:
			// duplicate
			CampaignUtils.duplicateCampaign(this, selectedCampaign);
			return true;
		case 4:
			// delete
			CampaignUtils.deleteCampaign(this, selectedCampaign, this::deleteAfterConfirm);
			return true;
		case 2:
		case 3:
			// pause/resume
			CampaignUtils.changeCampaignStatus(this, selectedCampaign, this::refreshAfterStatusChange);
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	// after status change is done...
	private void refreshAfterStatusChange() {
		// Posts the adapter update to the UI thread.
		runOnUiThread((Runnable) this::notifyCampaignChanged);
	}

	private void notifyCampaignChanged() {
		// Refreshes the row of the campaign chosen from the options menu.
		adapter.updateItem(selectedCampaign);
	}

	private void deleteAfterConfirm() {
		// Posts the removal to the UI thread.
		runOnUiThread((Runnable) this::removeSelectedCampaign);
	}

	private void removeSelectedCampaign() {
		adapter.removeItem(selectedCampaign);
	}

	/**
	 * Clears the search state, but rebuilds the list only if loadCampaigns sent a search request,
	 * which sets searchLoading. The rebuild puts the header back at row 0, restarts paging and
	 * reloads with the current filter.
	 */
	void resetQuery() {
		Logger.debug(TAG, "resetQuery");
		searchQuery = "";
		searchActive = false;
		if (searchLoading) {
			searchLoading = false;
			adapter.clearItems();
			adapter.addItem(CampaignAdapter.FILTER_ITEM);
			pageParam.clear();
			swipeContainer.resetLoading();	// reset the pull-to-update state
			swipeContainer.setLoadEnabled(true);
			startLoading();
		}
	}

	/**
	 * Keeps row 0, the header, drops every campaign row and restarts paging at the first page.
	 */
	void onFilterChanged(String type) {
		Logger.debug(TAG, "onFilterChanged: " + type);
		filterValue = type;
		adapter.removeItemRange(1, adapter.getItemCount());
		pageParam.clear();
		swipeContainer.resetLoading();
		swipeContainer.setLoadEnabled(true);

		startLoading();
	}

	void startLoading() {
		swipeContainer.setLoading(true);
	}

	void loadCampaigns() {
		// searchActive chooses the source; both calls share pageParam and campaignCallback.
		if (!searchActive) {
			Logger.debug(TAG, "query[list]: " + filterValue);
			CampaignApi.getCampaigns(filterValue, pageParam).then(campaignCallback);
		} else {
			// In search mode an empty query sends no request.
			if (!TextUtils.isEmpty(searchQuery)) {
				Logger.debug(TAG, "query[search]: " + searchQuery);
				searchLoading = true;
				CampaignApi.getCampaignsByKey(searchQuery, pageParam).then(campaignCallback);
			}
		}
	}


	@Override
	public int getLayoutResId() {
		return R.layout.campaign_list_page;
	}
}
