/*
 * Shows the posts of one saved showroom collection in a three-column grid whose first cell fills a
 * whole row. launch stores the user and the collection on a new page, and once the view exists
 * setupList builds the adapter and posts an initial load. loadPosts clears the list, adds a null
 * first item and starts loadPage, which requests posts in chunks of at most pageSize and chains
 * the next request from each result until the collection's count is reached. loadGeneration lets a
 * newer chain discard an older one's results. Clicking a post opens a detail pager over the
 * non-null items, onAction closes it back to the matching cell, and broadcasts about showroom or
 * feed changes restart the load.
 */
package com.talrato.moment.ui.profile.showroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FragmentUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Objects;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.common.ViewAllFramysDetailPage;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.post.PostPage;
import com.talrato.moment.ui.profile.showroom.adapter.ShowroomPostAdapter;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.PageTransitions;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import org.parceler.Parcels;

import java.util.List;

public class SavedCollectionPostsPage extends LayerFragment implements PostCubePresenter.ActionListener {
	private static final String TAG = "SavedCollectionPostsPage";

	private ShowroomPostAdapter adapter;
	private ShowroomInfo showroomInfo;
	private User user;

	/**
	 * Set by loadPosts and cleared when a page result arrives, when a request fails, or when
	 * loadPage reaches the count, so it only blocks new chains until the first response; later
	 * pages rely on loadGeneration.
	 */
	private boolean loading = false;
	/**
	 * Incremented by each started chain; every request captures the value, and finishLoad drops
	 * any result whose captured value no longer matches.
	 */
	private int loadGeneration = 0;
	private BroadcastReceiver receiver;
	/**
	 * Largest number of posts asked for in one request; loadPage shortens the last request to
	 * whatever remains of the count.
	 */
	private int pageSize = 60;

	@BindView(R.id.collection_post_swipe_container) AppSwipeRefreshLayout showroomPostLayout;
	@BindView(R.id.collection_post_listview) RecyclerView showroomPostList;

	/**
	 * Returns without opening anything when checkNetwork fails; the fields are set before
	 * startFragment because invalidateToolbar and setupList read them.
	 */
	public static void launch(LayerFragment parent, String eventSource, User user, ShowroomInfo showroomInfo) {
		if (!NetworkUtils.checkNetwork(parent.getContext()))
            return;

		SavedCollectionPostsPage page = new SavedCollectionPostsPage();
		page.user = user;
		page.showroomInfo = showroomInfo;

		parent.startFragment(page, null);
	}

	@Override
	public void invalidateToolbar(ToolbarController toolbar) {
		super.invalidateToolbar(toolbar);
		toolbar.setTitle(showroomInfo.getSrmN());
	}

	@Override
	public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);
		
		setupList();
		setupItemClicks();
	}

	private void setupList() {
		adapter = new ShowroomPostAdapter(this, Lists.newArrayList(), user);

		// The pull gesture and load-more both start disabled; loads come from setupList and from
		// the broadcasts handled in onAttach.
		showroomPostLayout.setEnabled(false);
        showroomPostLayout.setLoadEnabled(false);
		showroomPostLayout.setOnRefreshListener(this::onRefresh);

		// With the lookup below, position 0 (the null item loadPosts adds first) takes all three
		// columns and each later post takes one cell.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The first item spans the whole row
				return position == 0 ? 3 : 1;
			}
		});

		showroomPostList.setLayoutManager(layoutManager);
		showroomPostList.setItemAnimator(new DefaultItemAnimator());
		// Zero-dp spacing between cells; the padding set afterwards adds 3dp at each horizontal
		// edge of the list.
		showroomPostList.addItemDecoration(new AppRecyclerView.GridSpacingDecoration(3, ViewUtils.dpToPixels(0.0F), true, 1));

		showroomPostList.setAdapter(adapter);
		showroomPostList.setPadding(ViewUtils.dpToPixels(3.0F), 0, ViewUtils.dpToPixels(3.0F), 0);

		// Posted to the handler so the first load starts after setup returns rather than inside
		// onFragmentCreated.
		postToHandler(this::loadInitialPosts);
	}

	private void onRefresh() {
		loadPosts(showroomInfo);
	}

	private void loadInitialPosts() {
		loadPosts(showroomInfo);
	}

	private void setupItemClicks() {
		adapter.setItemClickListener(this::onPostClicked);
	}

	private void onPostClicked(View view, int position) {
		openPostViewer(position, adapter.getItems());
	}

	private void loadPosts(final ShowroomInfo showroomInfo) {
        // With no collection the list is emptied and no request is made; loading is also cleared
        // so a later call with a collection can start.
        if (showroomInfo == null) {
            loading = false;
            adapter.clearItems();
            return;
        }

        // A call arriving while loading is set is ignored, not queued.
        if (loading) return;

        loading = true;
        // Bumping the generation before clearing makes finishLoad discard any result still pending
        // from an earlier chain.
        loadGeneration++;
        showroomPostLayout.setRefreshing(true);
        adapter.clearItems();
        // The null first item fills the full-width first row; openPostViewer subtracts one from a
        // clicked position to account for it.
        adapter.addItem(null);
        // The supplier reads count each time it is called, so decrements made by the FeedUpdated
        // handler are seen.
        adapter.setCountSupplier(() -> showroomInfo.count);

        loadPage(showroomInfo, 0);
    }

	// Fetches the collection page by page until all of its posts are loaded
	private void loadPage(final ShowroomInfo showroomInfo, final int offset) {
		// No further request is made once the fragment is no longer added.
		if (!isAdded()) return;
		final int generation = loadGeneration;

        // Reaching or passing the count ends the chain; with a count of 0 the first call ends at
        // once, leaving only the null item.
        if (offset >= showroomInfo.count) {
        	showroomPostLayout.setRefreshing(false);
            loading = false;
			return;
		}

        // Example: count 130 with pageSize 60 requests 60 at offset 0, 60 at offset 60, then 130 -
        // 120 = 10 at offset 120, after which offset 130 ends the chain.
        final int limit = offset + pageSize >= showroomInfo.count ? showroomInfo.count - offset : pageSize;

        ProfileApi.getShowroomPosts(limit, offset, user.id, showroomInfo.srmId, showroomInfo.type).then(new ResponseHandler<List<Feed>>() {
			@Override
			public void onResult(List<Feed> feeds) {
				// Handled on the UI thread because finishLoad changes views and the adapter.
				runOnUiThread(() -> finishLoad(feeds, showroomInfo, offset, limit));
			}

			@Override
			public void failWith(ResponseException e) {
				// After a failure the chain stops; posts already added stay until the next
				// loadPosts clears them.
				super.failWith(e);
				runOnUiThread(() -> {
					showroomPostLayout.setRefreshing(false);
					loading = false;
				});
			}

			private void finishLoad(List<Feed> feeds, ShowroomInfo showroomInfo, int offset, int limit) {
				// A result from a chain that a newer loadPosts call replaced is dropped.
				if (generation != loadGeneration) return;
				showroomPostLayout.setRefreshing(false);
				loading = false;

				adapter.addItems(feeds);

				// The offset advances by the requested limit, not by feeds.size(), so a short page
				// is never requested again.
				loadPage(showroomInfo, offset + limit);
			}
		});
	}

	public void openPostViewer(int position, List<Feed> feedList) {
		if (null != showroomInfo) {
			MiscPrefs.getInstance(getContext()).saveShowroomCollectTime(showroomInfo);
		}
		
		Bundle arg = new Bundle();
		// The position counts the leading null item, so grid position 1 maps to index 0 of the
		// filtered list given to the detail page.
		arg.putInt("position", position - 1);
        // Dropping nulls removes the first-row item, which keeps indices aligned with position -
        // 1.
        List items = Stream.fromList(feedList).filter((Predicate<Feed>) Objects::nonNull).collect(Collectors.toList());
        Page initPage = Page.of(items.size());
        ViewAllFramysDetailPage<Feed> page = new ViewAllFramysDetailPage<>();
		page.feeds = items;
		page.pagination = initPage;
		// onLoadMore only logs and calls setQueryComplete without passing anything to callback, so
		// the detail page only has the posts already loaded here.
		page.setQueryProvider((pagination, callback) -> onLoadMore(page, pagination, callback));
		// When the detail page reports changed items, the grid is redrawn from the adapter's
		// current items.
		page.setItemsChangedListener(this::refreshList);
		startFragmentForResult(page, ViewAllFramysDetailPage.REQUEST_CODE, arg);
	}

	private static void onLoadMore(ViewAllFramysDetailPage page, Page pagination, ValueConsumer<List<Feed>> callback) {
		Logger.logDebug("[openShowroomPostVideoPage] pagination: " + pagination);
		page.setQueryComplete();
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle extras) {
		Feed feed = Parcels.unwrap(extras.getParcelable("current_item"));
		int index = adapter.indexOfItem(feed);
		ViewAllFramysDetailPage detailPage = (ViewAllFramysDetailPage) FragmentUtils.findFragmentByTag(getActivity(), ViewAllFramysDetailPage.TAG);

		// A negative index means the post shown in the detail page is not in the grid.
		if (index >= 0) {
			AppRecyclerView.BaseViewHolder holder = (AppRecyclerView.BaseViewHolder) showroomPostList.findViewHolderForAdapterPosition(index);
			Rect rect = new Rect();
			// A holder exists only while the cell is laid out; otherwise the list scrolls to it
			// and scrollToPost retries after 100 ms.
			if (null != holder) {
				holder.itemView.getGlobalVisibleRect(rect);
				PageTransitions.closePageToRect(this, detailPage, rect, null);
			} else {
				showroomPostList.scrollToPosition(index);
				postToHandlerDelayed(() -> scrollToPost(index, rect, detailPage), 100);
			}
		} else {
			// Post not in the grid: the detail page closes toward this page's view instead of a
			// cell.
			PageTransitions.closePageToView(this, detailPage, null);
		}
	}

	private void scrollToPost(int index, Rect rect, ViewAllFramysDetailPage detailPage) {
		AppRecyclerView.BaseViewHolder holder1 = (AppRecyclerView.BaseViewHolder) showroomPostList.findViewHolderForAdapterPosition(index);
		if (null != holder1) {
			holder1.itemView.getGlobalVisibleRect(rect);
			PageTransitions.closePageToRect(this, detailPage, rect, null);
		} else {
			PageTransitions.closePageToView(this, detailPage, null);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case "com.talrato.moment.ShowroomChanged":
					// The refresh extra defaults to true, so only an explicit false skips the
					// reload.
					if (intent.getBooleanExtra("refresh", true))
						loadPosts(showroomInfo);
					break;
				case "com.talrato.moment.ShowroomPostChanged":
					loadPosts(showroomInfo);
					break;
				case "com.talrato.moment.FeedUpdated":
					Feed feed = Parcels.unwrap(intent.getParcelableExtra("data"));
					if (feed != null) {
						String act = intent.getStringExtra("action");
						// For a deletion the count drops by one if the post is in the grid, so the
						// reload below requests one post fewer.
						if ("delete".equals(act)) {
							int size = adapter.getItemCount();
							for (int i = 0; i < size; i++) {
								if (feed.equals(adapter.getItem(i))) {
									showroomInfo.count--;
									break;
								}
							}
						}
					}
					// Every FeedUpdated broadcast reloads, including ones without a post or with
					// another action.
					loadPosts(showroomInfo);
					break;
				}
			}
		};
		// Registered here and unregistered in onDetach, so broadcasts are only handled while the
		// page is attached.
		registerReceiver(receiver, "com.talrato.moment.ShowroomChanged", "com.talrato.moment.ShowroomPostChanged", "com.talrato.moment.FeedUpdated");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		// Clears both listeners, since the refresh listener is a method reference that holds this
		// fragment.
		showroomPostLayout.setOnRefreshListener(null);
		showroomPostLayout.setOnLoadListener(null);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.collection_posts_page;
	}
}
