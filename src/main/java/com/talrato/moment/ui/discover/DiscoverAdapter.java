/*
 * Renders the discover screen as a list whose items are plain integers, each integer being the
 * view type of one row. onCreateViewHolder maps a type to a holder and layout, and
 * onBindViewHolder fills that holder from fields of the owning DiscoverPage (currentWeather,
 * users, collections, groups), so the fragment must be a DiscoverPage with that data loaded before
 * rows bind. Card rows are matched to page.groups by their offset from the first card row, which
 * findRandomPosition finds. Taps on a card go back to the page through one shared click listener.
 */
package com.talrato.moment.ui.discover;

import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.discover.vh.AwesomeFramyersViewHolder;
import com.talrato.moment.ui.discover.vh.RandomViewHolder;
import com.talrato.moment.ui.discover.vh.RecommandCollectionsViewHolder;
import com.talrato.moment.ui.discover.vh.TextViewHolder;
import com.talrato.moment.ui.discover.vh.TopPaddingViewHolder;
import com.talrato.moment.ui.discover.vh.WeatherViewHolder;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public class DiscoverAdapter extends AppRecyclerView.BaseListAdapter<Integer, AppRecyclerView.BaseViewHolder> {
	static private final String TAG = "a";

	private LayerFragment page;
	/**
	 * Points at the most recently created or bound collections holder, so code outside the adapter
	 * can reach the collections row.
	 */
	public RecommandCollectionsViewHolder collectionsHolder;

	public DiscoverAdapter(LayerFragment page, List<Integer> items) {
		super(page, items);
		this.page = page;
		// Ids are the positions (see getItemId), so a row keeps its id only while nothing is
		// inserted or removed before it.
		setHasStableIds(true);
	}

	/**
	 * Shared by every card holder; the clicked view is cast to RandomRoundView before being passed
	 * to the page.
	 */
	private final View.OnClickListener clickListener = view -> onRandomClick(view);

	private void onRandomClick(View view) {
		((DiscoverPage) getFragment()).openRandomCard((RandomRoundView) view);
	}

	public LayerFragment getPage() {
		return page;
	}

	@Override
	public int getItemViewType(int position) {
		// The stored integer is the view type itself, e.g. an item 3 produces the collections row.
		return getItem(position);
	}

	@Override
	public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Types 4 to 8 share one layout and differ only in holder class, 99 inflates the
		// no-results layout as a top padding row, and any unlisted value falls back to a wide
		// single card.
		switch (viewType) {
			case 0:
				return new WeatherViewHolder(createItemView(parent, R.layout.discover_weather_view));
			case 1:
				return new TextViewHolder(createItemView(parent, R.layout.discover_segment_title));
			case 2:
				return new AwesomeFramyersViewHolder(createItemView(parent, R.layout.discover_awesome_framyers_view));
			case 3:
				// Assigned at creation as well as on bind, so the field is set even before the
				// first bind.
				collectionsHolder = new RecommandCollectionsViewHolder(createItemView(parent, R.layout.discover_recommand_collections_view));
				return collectionsHolder;
			case 4:
				return new RandomViewHolder.WideSingleCardViewHolder(createItemView(parent, R.layout.discover_random_view), clickListener);
			case 5:
				return new RandomViewHolder.LShapeCardsViewHolder(createItemView(parent, R.layout.discover_random_view), clickListener);
			case 6:
				return new RandomViewHolder.RowOfThreeViewHolder(createItemView(parent, R.layout.discover_random_view), clickListener);
			case 7:
				return new RandomViewHolder.TwoLargeCardsViewHolder(createItemView(parent, R.layout.discover_random_view), clickListener);
			case 8:
				return new RandomViewHolder.MixedThreeCardsViewHolder(createItemView(parent, R.layout.discover_random_view), clickListener);
			case 99:
				return new TopPaddingViewHolder(createItemView(parent, R.layout.discover_no_results_view));
			default:
				return new RandomViewHolder.WideSingleCardViewHolder(createItemView(parent, R.layout.discover_random_view), clickListener);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
		// The cast assumes the hosting fragment is a DiscoverPage; every branch below reads data
		// from it.
		DiscoverPage page = (DiscoverPage) getFragment();
		if (holder instanceof WeatherViewHolder) {
			((WeatherViewHolder) holder).bindWeather(DiscoverAdapter.this, page.currentWeather);
		} else if (holder instanceof AwesomeFramyersViewHolder) {
			((AwesomeFramyersViewHolder) holder).listView.swapAdapter(new StoryAdapter(DiscoverAdapter.this, page.users), false);
		} else if (holder instanceof RecommandCollectionsViewHolder) {
			collectionsHolder = (RecommandCollectionsViewHolder) holder;
			// An existing nested adapter is only told to redraw; a new CollectionAdapter over
			// page.collections is made only on the first bind.
			CollectionAdapter adapter = (CollectionAdapter) collectionsHolder.listView.getAdapter();
			if (adapter == null) {
				collectionsHolder.listView.swapAdapter(new CollectionAdapter(DiscoverAdapter.this, page.collections), false);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (holder instanceof RandomViewHolder) {
			// With items [99, 0, 1, 4, 5], the first card row is at 3, so position 4 binds
			// page.groups.get(1); groups must be ordered like the card rows.
			int randomStartIdx = findRandomPosition();
			if (randomStartIdx != -1) {
				int groupIdx = position - randomStartIdx;
				if (groupIdx >= 0) {
					ItemGroup group = page.groups.get(groupIdx);
					((RandomViewHolder) holder).bindCards(group, groupIdx);
				}
			}
		} else if (holder instanceof TextViewHolder) {
			// the title describes the section that follows it
			int type = getItem(position + 1);
			// A following type 3 gives the collections title and 4 to 8 the trending title; for
			// any other type a recycled holder keeps its old text.
			if (type == 3) {
				((TextViewHolder) holder).textView.setText(R.string.popular_collections);
			} else if (type >= 4 && type <= 8) {
				((TextViewHolder) holder).textView.setText(R.string.trending);
			}
		} else if (holder instanceof TopPaddingViewHolder) {

		}
	}

	@Override
	public void onViewDetachedFromWindow(AppRecyclerView.BaseViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof WeatherViewHolder) {
			Logger.debug("DiscoverAdapter", "onViewDetachedFromWindow: " + holder);
		}
	}

	/**
	 * Linear scan for the first item whose type is 4 to 8, returning its index or -1 when there is
	 * none, e.g. -1 for an empty list; it runs on every card bind.
	 */
	public int findRandomPosition() {
		int pos = -1;
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i) == 4 || getItem(i) == 5 || getItem(i) == 6 || getItem(i) == 7 || getItem(i) == 8) {
				pos = i;
				break;
			}
		}
		return pos;
	}
}
