/*
 * Search page for people whose results are user stories. Typed queries go to DiscoverApi in pages
 * of 50, and suggestions come from a list held in ObjectRegistry. Picked results are kept as a
 * most-recent-first list of at most 10 JSON arrays in preferences. That list is refreshed from
 * UserApi once per page instance and the page then reloads. Tapping a story icon opens the story
 * presenter if the story has unread posts, and the profile otherwise. The "user_story:loading"
 * registry entry is shared by markStoryLoading, the holder's bind and refreshLoadingStory to show
 * a spinner on the row being opened.
 */
package com.talrato.moment.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.prefs.HashedJsonPreferences;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.story.BaseStory;
import com.talrato.moment.sdk.model.story.StreamlineUserStory;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.ui.common.search.SearchPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.StoryIconView;
import com.talrato.moment.widget.color.ColorIcon;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.parceler.Parcels;

public class SearchFramyersPage extends SearchPage implements PostCubePresenter.ActionListener, StoryClickListener {
	private static final String TAG = SearchFramyersPage.class.getSimpleName();

	/**
	 * Set on the first non-empty load of recent results, so the server refresh in refreshRecent
	 * happens only once per instance.
	 */
	private boolean recentLoaded;

	/**
	 * Active only between onResume and onPause, so read-state updates from played videos reach the
	 * list only while the page is resumed.
	 */
	private final BroadcastReceiver postVideoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.talrato.moment.PostVideoPlayed":
				Logger.debug(TAG, "POST_VIDEO_PLAYED: " + CommonUtils.intentToString(intent));
				Feed data = Parcels.unwrap(intent.getParcelableExtra("data"));
				int groupCount = adapter.getGroupCount();
				for (int i = 0; i < groupCount; ++i) {
					// Groups of view type 0 are skipped; in every other group each child is cast
					// to UserStory.
					if (adapter.getGroupViewType(i) != 0) {
						int childCount = adapter.getChildCount(i);
						for (int j = 0; j < childCount; ++j) {
							UserStory userStory = (UserStory) adapter.getChild(i, j);
							if (userStory.getUser().equals(data.source.user)) {
								userStory.setReadTime(context, data.source.createdAt);
								Logger.debug(TAG, "notifyDataSetChanged >> " + userStory.hasUnread(getContext()));
								adapter.notifyChildChanged(userStory);
								// This break only leaves the inner loop, so the same user is still
								// updated in each later group, for example in both the recent list
								// and the results.
								break;
							}
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public ResultAdapter createAdapter() {
		return createFramyerAdapter();
	}

	@Override
	protected void onResultClick(View view, int position, Object item) {
		openProfile(view, position, (UserStory) item);
	}

	@Override
	protected void onSaveResult(HashedJsonPreferences prefs, Object item) {
		saveRecent(prefs, (UserStory) item);
	}

	@Override
	protected void onResultDeleted(Object item) {
		removeRecent((UserStory) item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLoadEnabled(false);
	}

	@Override
	public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);

		setScreenName("Discover_SearchFramyers");
	}

	@Override
	public void onResume() {
		super.onResume();

		registerReceiver(postVideoReceiver, "com.talrato.moment.PostVideoPlayed");
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(postVideoReceiver);
	}

	@Override public void onFragmentInvisible() {
		super.onFragmentInvisible();

		// Clears the loading marker when the page is hidden, so that row rebinds without its
		// spinner.
		refreshLoadingStory();
	}

	public FramyerAdapter createFramyerAdapter() {
		// Starts with empty group and child lists.
		return new FramyerAdapter(this, Lists.newArrayList(), Lists.newArrayList());
	}

	@Override
	public String getEmptyMessage() {
		return getString(R.string.no_framyers_found);
	}

	@Override
	public String getQueryHint() {
		return getString(R.string.search_framyers);
	}

	@Override
	public SearchSource<UserStory, Integer> createSearchSource() {
		// Pages hold 50 items and are keyed by offset.
		return new SearchSource<UserStory, Integer>(this, Page.ofKey(50, "offset")) {
			@Override
			public void fetchRemote(String key, Page<Integer> page, ValueConsumer<List<UserStory>> consumer) {
				DiscoverApi.searchUserStories(key, page)
						.then(new ResponseHandler<List<UserStory>>() {
							@Override
							public void onResult(List<UserStory> data) {
								// The reply is cut to 50 items, the page size, before it is handed
								// on.
								consumer.accept(Stream.fromList(data).limit(50L).collect(Collectors.toList()));
							}
							@Override
							public void failWith(ResponseException e) {
								Logger.logException(e);
								// The consumer is called on failure too, so a failed request shows
								// as no results.
								consumer.accept(Lists.newArrayList());
							}
						});
			}
		};
	}

	@Override
	public CachedSearchSource<UserStory, Integer> createSuggestionSource() {
		return new CachedSearchSource<UserStory, Integer>(this, Page.of(10)) {
			@Override
			public void fetchRemote(String key, Page<Integer> page, ValueConsumer<List<UserStory>> consumer) {
				// Suggestions come only from the list registered under this key. If that list is
				// absent, the consumer receives an empty list. At most 6 are passed on, although the page
				// size is 10.
				List<UserStory> list = (List<UserStory>) ObjectRegistry.getInstance().get("search:suggested:users");
				if (list != null) {
					consumer.accept(Stream.fromList(list).limit(6L).collect(Collectors.toList()));
				} else {
					consumer.accept(Lists.newArrayList());
				}
			}
		};
	}

	protected void openProfile(View view, int position, UserStory result) {
		// The base click handling runs first; the profile opens on the parent fragment, which must
		// be a LayerFragment or the cast fails.
		super.onResultClick(view, position, result);
		ProfilePage.open((LayerFragment) getParentFragment(), result.getUser());
	}

	/**
	 * createResultViewHolder and onCreateChildViewHolder both go through createResultHolder, while
	 * createDefaultHolder inflates the user story row layout.
	 */
	public static class FramyerAdapter extends ResultAdapter {
		public FramyerAdapter(Fragment fragment, List groups, List children) {
			super(fragment, groups, children);
		}

		@Override public ResultViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
			return createResultHolderInternal(parent, viewType);
		}

		@Override
		public ResultViewHolder createResultViewHolder(ViewGroup parent, int viewType) {
			return createResultHolder(parent, viewType);
		}

		@Override
		public AppRecyclerView.ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
			return createResultHolder(parent, viewType);
		}

		public ResultViewHolder createResultHolderInternal(ViewGroup parent, int viewType) {
			return new ResultViewHolder(this, createItemView(parent, R.layout.search_userstory_result));
		}

		public ResultViewHolder createResultHolder(ViewGroup parent, int viewType) {
			// The holder returned by the base adapter is cast to this page's holder, so the base
			// must build one of these.
			ResultViewHolder holder = (ResultViewHolder) super.createResultViewHolder(parent, viewType);
			holder.following.setVisibility(View.GONE);
			return holder;
		}
	}

	public static class ResultViewHolder extends SearchPage.ResultViewHolder<UserStory> {
		@BindView(R.id.view_following) View following;
		@BindView(R.id.textview_name) TextView nickName;
		@BindView(R.id.story_icon) StoryIconView icon;
		@BindView(R.id.biz_color_icon) ColorIcon bizColorIcon;

		public ResultViewHolder(ResultAdapter adapter, View itemView) {
			super(adapter, itemView);
			// The following marker stays hidden for every row on this page.
			following.setVisibility(View.GONE);
		}

		@Override
		public void bind(ResultAdapter adapter, UserStory userStory) {
			User user = userStory.getUser();
			// The inherited name view shows the uid and is hidden when the uid is empty; nickName
			// shows the display name.
			name.setText(user.uid);
			name.setVisibility(TextUtils.isEmpty(user.uid) ? View.GONE : View.VISIBLE);
			nickName.setText(user.name);

			icon.setStory(userStory, 0);
			icon.setHighlightVisible(true);
			// The highlight is always visible, but it is only enabled while the story has unread
			// posts.
			icon.setHighlightEnabled(userStory.hasUnread(adapter.getContext()));
			icon.setOnClickListener(v -> onIconClick(adapter, v));
			icon.setTag(userStory);

			// Reset first because holders are reused; a row that once showed a business user would
			// otherwise keep the icon.
			bizColorIcon.setVisibility(View.GONE);
			if (user.isBiz) {
				bizColorIcon.setVisibility(View.VISIBLE);
				bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
				bizColorIcon.setColor(user.getDefaultColor());
				bizColorIcon.setAutoReverse(false);
			}

			// The row whose story is stored as the loading story gets a spinner and no highlight.
			// Every other row hides the spinner, which clears one left behind by a reused holder.
			if (userStory.equals(ObjectRegistry.getInstance().get("user_story:loading"))) {
				icon.setHighlightEnabled(false);
				icon.showLoading();
			} else {
				icon.hideLoading();
			}
		}

		private static void onIconClick(ResultAdapter adapter, View v) {
			StoryIconView siv = (StoryIconView) v;
			BaseStory story = siv.getStory();
			// Forwards the click only when the owning fragment implements StoryClickListener, as
			// this page does.
			if (adapter.getFragment() instanceof StoryClickListener) {
				((StoryClickListener) adapter.getFragment()).onUserStoryClick(siv, (UserStory) story);
			}
		}
	}

	/**
	 * Preferences are rewritten, and the base deletion handling runs, only when the item was in
	 * the stored list.
	 */
	protected void removeRecent(UserStory item) {
		Logger.debug(TAG, "onResultDeleted:" + item);
		List<UserStory> list = getRecentResults();
		if (list.remove(item)) {
			HashedJsonPreferences p = getResultPreferences();
			p.putJsonArray(getRecentResultsKey(), JsonHelper.toJsonArray(list, SearchFramyersPage::toJson));
			super.onResultDeleted(item);
		}
	}

	@Override
	public List<UserStory> getRecentResults() {
		JSONArray array = getResultPreferences().getJsonArray(getRecentResultsKey());
		Logger.debug(TAG, "[loadRecent] loadRecent: " + array);
		List<UserStory> list = JsonHelper.mapJsonArray(array, SearchFramyersPage::fromJson);
		refreshRecent(list);
		return list;
	}

	/**
	 * Keeps recent results newest first and without duplicates, based on UserStory.equals. For
	 * example, adding a new story to a full list of 10 gives 11 entries and the oldest is dropped.
	 * Re-adding a story stored at index 4 removes it and puts it at the front, leaving 10.
	 */
	protected void saveRecent(HashedJsonPreferences prefs, UserStory userStory) {
		JSONArray array = prefs.getJsonArray(getRecentResultsKey());
		List<UserStory> list = JsonHelper.mapJsonArray(array, SearchFramyersPage::fromJson);
		list.remove(userStory);
		list.add(0, userStory);
		List<UserStory> subList = list.size() > 10 ? list.subList(0, 10) : list;
		prefs.putJsonArray(getRecentResultsKey(), JsonHelper.toJsonArray(subList, SearchFramyersPage::toJson));
	}

	private void refreshRecent(final List<UserStory> list) {
		// Runs at most once per page instance, and never for an empty list. The flag is set before
		// the request, so the reload after the reply (which calls getRecentResults again) does not loop.
		if (recentLoaded || list.isEmpty()) {
			return;
		}
		recentLoaded = true;
		fetchUserStories(list).then(new ResponseHandler<List<UserStory>>() {
			@Override
			public void onResult(List<UserStory> data) {
				// The server reply replaces the stored list as a whole, in the order the reply
				// gives.
				JSONArray array = JsonHelper.toJsonArray(data, SearchFramyersPage::toJson);
				getResultPreferences().putJsonArray(getRecentResultsKey(), array);
				// The reload is run on the UI thread through runOnUiThread.
				runOnUiThread(this::reloadPage);
			}

			private void reloadPage() {
				SearchFramyersPage.this.reload();
			}
		});
	}

	public static ResponseHandler<List<UserStory>> fetchUserStories(List<UserStory> list) {
		List<String> userIds = Stream.fromList(list).map(SearchFramyersPage::getUserId).collect(Collectors.toList());
		return UserApi.getUserStories(userIds);
	}

	private static String getUserId(UserStory userStory) {
		return userStory.getUser().id;
	}

	/**
	 * Stored as [user array, [latest feed id, its createdAt]]; the story must have a latest feed.
	 */
	public static JSONArray toJson(UserStory story) {
		Feed feed = story.getLatestFeed();
		return new JSONArray().put(story.getUser().toJSONArray()).put(new JSONArray().put(feed.source.id).put(feed.source.createdAt));
	}

	/**
	 * Used on the arrays that toJson stored in preferences.
	 */
	public static UserStory fromJson(JSONArray array) {
		return StreamlineUserStory.deflate(array);
	}

	@Override
	public void onAction(PostCubePresenter presenter, String id, Bundle payload) {
		Logger.debug(TAG, "onClosePresenter [" + this + "] " + id);

		// For this presenter id the presenter shrinks back onto the visible row showing the
		// current story, and the method returns without calling super. If no visible row matches,
		// it logs and falls through to super.
		if ("search_framyer".equals(id)) {
			UserStory userStory = Parcels.unwrap(payload.getParcelable("current_item"));
			LinearLayoutManager llm = (LinearLayoutManager) mListView.getLayoutManager();
			// last holds the first visible position and next holds the last, so only rows on
			// screen are searched.
			int last = llm.findFirstVisibleItemPosition();
			int next = llm.findLastVisibleItemPosition();
			for (int i = last; i <= next; ++i) {
				RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(i);
				if (viewHolder instanceof ResultViewHolder) {
					ResultViewHolder rvh = (ResultViewHolder) viewHolder;
					if (userStory.equals(rvh.icon.getStory())) {
						Logger.warn(TAG, "onClosePresenter(SOURCE_SEARCH_FRAMYER) : closing at " + viewHolder);
						Rect rect = new Rect();
						// The icon's on-screen rectangle is the target the presenter dismisses to.
						rvh.icon.getGlobalVisibleRect(rect);
						presenter.dismissToRect((LayerFragment) getParentFragment(), rect);
						return;
					}
				}
			}
			Logger.warn(TAG, "onClosePresenter: cannot find corresponding item.");
		}
		super.onAction(presenter, id, payload);
	}

	@Override public void onUserStoryClick(StoryIconView iconView, UserStory story) {
		super.onResultClick(iconView, 2, story);
		// A story with unread posts opens the presenter; a story with none opens the profile.
		if (story.hasUnread(getContext())) {
			PostCubePresenter presenter = PostCubeLauncher.openWithStories(this, Collections.singletonList(story), story, true);
			// Tags the presenter with the same string that onAction checks for.
			presenter.getArguments().putString("view_source", "search_framyer");
			// showStory marks this row as loading, and refreshLoadingStory clears that mark.
			FeedUtils.openPresenter((LayerFragment) getParentFragment(), presenter, () -> showStory(story), this::refreshLoadingStory, null);
		} else {
			ProfilePage.open((LayerFragment) getParentFragment(), story.getUser());
		}
	}

	private void showStory(UserStory story) {
		markStoryLoading(story);
	}

	public void markStoryLoading(UserStory story) {
		// Every row rebinds, so any row that showed the spinner before loses it and the new row
		// gains it.
		ObjectRegistry.getInstance().put("user_story:loading", story);
		adapter.notifyDataSetChanged();
	}

	public void refreshLoadingStory() {
		// Removing the entry returns the stored story, so only that row rebinds. Nothing happens
		// if no story was marked.
		UserStory story = (UserStory) ObjectRegistry.getInstance().remove("user_story:loading");
		if (story != null) {
			adapter.notifyChildChanged(story);
		}
	}
}
