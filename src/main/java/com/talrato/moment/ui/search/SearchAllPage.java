/*
 * Search page that mixes places, user stories, tags and collections in one result list. A query
 * goes to DiscoverApi.searchAllTypes, limited to the bounds in the parent fragment's arguments.
 * The response refills four shared lists, which combineQueryResults merges into one list for the
 * consumer. Suggestions come from lists cached in ObjectRegistry. Opened results are kept newest
 * first in recentItems and stored as type-coded JSON entries. getRecentResults rebuilds them,
 * starts at most one server refresh per type, and saves and reloads once all started refreshes
 * answer. Clicks route by item type, and stories with unread posts open a post presenter that
 * closes back onto the tapped icon.
 */
package com.talrato.moment.ui.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.R;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.prefs.HashedJsonPreferences;
import com.talrato.moment.callback.Optional2;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.ui.common.search.SearchPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.StoryIconView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Queues;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import org.json.JSONArray;

public class SearchAllPage extends SearchPage<Object> implements PostCubePresenter.ActionListener, StoryClickListener {
  private static final String TAG = "c";

  /**
   * Mixed recent items, newest first and at most 10 long, with each entry a GeoInfo, UserStory,
   * tag String or ShowroomInfo. The refresh handlers replace entries in place, and saveRecent
   * writes the list in this order.
   */
  private final List<Object> recentItems = Lists.newArrayList();

  /**
   * These four lists hold the latest search response and are read by combineQueryResults.
   * getRecentResults declares local lists of the same names, which shadow these.
   */
  List<GeoInfo> places = Lists.newArrayList();
  List<UserStory> userStories = Lists.newArrayList();
  List<String> tags = Lists.newArrayList();
  List<ShowroomInfo> collections = Lists.newArrayList();

  /**
   * Each type of recent item is refreshed from the server at most once per page instance. The flag
   * is set before the request goes out, so a repeated getRecentResults does not request it again.
   */
  private boolean usersLoaded;
  private boolean placesLoaded;
  private boolean collectionsLoaded;

  @Override
  public ResultAdapter createAdapter() {
    return createSearchAllAdapter();
  }

  @Override
  public SearchSource<Object, Integer> createSearchSource() {
    return new SearchSource<Object, Integer>(this, Page.of(50)) {

      @Override
      public void fetchRemote(final String query, Page<Integer> page, final ValueConsumer<List<Object>> results) {
        // The response multimap uses one-letter keys: "p" places, "s" user stories, "t" tags and
        // "c" collections. The page argument is not passed on, so each call makes a single request
        // for the query.
        DiscoverApi.searchAllTypes(query, (LatLngBounds) getParentFragment().getArguments().getParcelable("bounds")).then(new ResponseHandler<Multimap<String, ?>>() {
          @Override
          public void onResult(Multimap<String, ?> response) {
            if (!query.equals(queryText)) { // new query has been launched
              return;
            }

            // Each list is replaced, not appended to, so only the response for the current query
            // is combined. For a stale query the results consumer is never called.
            places.clear();
            places.addAll((List<GeoInfo>) response.get("p"));
            Logger.debug(TAG, "places > " + places.size() + " items");

            userStories.clear();
            userStories.addAll((List<UserStory>) response.get("s"));
            Logger.debug(TAG, "framyers > " + userStories.size() + " items");

            tags.clear();
            tags.addAll((List<String>) response.get("t"));
            Logger.debug(TAG, "tags > " + tags.size() + " items");

            collections.clear();
            collections.addAll((List<ShowroomInfo>) response.get("c"));
            Logger.debug(TAG, "collections > " + collections.size() + " items");

            combineQueryResults(results);
          }
        });
      }
    };
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);

    setLoadEnabled(false);
  }

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);


    setScreenName("Discover_SearchAll");
  }

  @Override
  public CachedSearchSource<Object, ?> createSuggestionSource() {
    // Suggestions total at most 6, starting at up to 2 per type. Unused slots are offered to
    // users, then places, then collections. Example: 5 users, 1 place, 0 collections gives
    // 2+1+0=3. Users then gain min(3,5-2)=3, for 5 users and 1 place.
    return new CachedSearchSource<Object, Integer>(this, Page.of(10)) {
      int countOfUsers, countOfPlaces, countOfCollections;

      @Override
      public void fetchRemote(String query, Page<Integer> page, ValueConsumer<List<Object>> results) {
        List suggested = Lists.newArrayList();

        // A missing registry entry falls back to an empty list, so that type adds nothing and its
        // count stays 0.
        List<UserStory> suggestedUsers = (List<UserStory>) Optional2.ofNullable(ObjectRegistry.getInstance().get("search:suggested:users")).orElse(Lists.newArrayList());
        List<GeoInfo> suggestedPlaces = (List<GeoInfo>) Optional2.ofNullable(ObjectRegistry.getInstance().get("search:suggested:places")).orElse(Lists.newArrayList());
        List<ShowroomInfo> suggestedCollections = (List<ShowroomInfo>) Optional2.ofNullable(ObjectRegistry.getInstance().get("search:suggested:collections")).orElse(Lists.newArrayList());

        Logger.debug(TAG, "SuggestionsQuery: total { users: " + suggestedUsers.size() + ", places: " + suggestedPlaces.size() + ", collections: " + suggestedCollections.size() + " }");

        // Each call resets the three counts, so values from an earlier call don't carry over into
        // totalCount.
        countOfUsers = Math.min(2, suggestedUsers.size()); countOfPlaces = Math.min(2, suggestedPlaces.size()); countOfCollections = Math.min(2, suggestedCollections.size());
        Logger.debug(TAG, "SuggestionsQuery { users: " + countOfUsers + ", places: " + countOfPlaces + ", collections: " + countOfCollections + " }");

        int countNow = totalCount();
        if (countNow < 6) {
          // Only items not yet counted are offered, so the count stays within the list size.
          countOfUsers += Math.min(6 - countNow, suggestedUsers.size() - countOfUsers);
          Logger.debug(TAG, "> SuggestionsQuery: countOfUsers=" + countOfUsers);
        }

        countNow = totalCount();
        if (countNow < 6) {
          countOfPlaces += Math.min(6 - countNow, suggestedPlaces.size() - countOfPlaces);
          Logger.debug(TAG, "> SuggestionsQuery: countOfPlaces=" + countOfPlaces);
        }

        countNow = totalCount();
        if (countNow < 6) {
          countOfCollections += Math.min(6 - countNow, suggestedCollections.size() - countOfCollections);
          Logger.debug(TAG, "> SuggestionsQuery: countOfCollections=" + countOfCollections);
        }

        Logger.debug(TAG, " >> SuggestionsQuery { users: " + countOfUsers + ", places: " + countOfPlaces + ", collections: " + countOfCollections + " }");
        // Users come first, then places, then collections, and each type takes the leading items
        // of its cached list.
        suggested.addAll(Stream.fromList(suggestedUsers).limit(countOfUsers).collect(Collectors.toList()));
        suggested.addAll(Stream.fromList(suggestedPlaces).limit(countOfPlaces).collect(Collectors.toList()));
        suggested.addAll(Stream.fromList(suggestedCollections).limit(countOfCollections).collect(Collectors.toList()));

        results.accept(suggested);
      }

      int totalCount() {
        return countOfUsers + countOfPlaces + countOfCollections;
      }
    };
  }

  public SearchAllAdapter createSearchAllAdapter() {
    return new SearchAllAdapter(this, Lists.newArrayList(), Lists.newArrayList());
  }

  @Override
  public String getEmptyMessage() {
    return getString(R.string.no_results);
  }

  @Override
  protected void onResultClick(View view, int position, Object data) {
    super.onResultClick(view, position, data);

    // Strings here are tags. A type not listed does nothing beyond the super call.
    if (data instanceof String) {
      FeedUtils.openFeedLocation((LayerFragment) getParentFragment(), (String) data);
    } else if (data instanceof UserStory) {
      ProfilePage.open((LayerFragment) getParentFragment(), ((UserStory) data).getUser());
    } else if (data instanceof GeoInfo) {
      SearchPlacesPage.openPlace(this, (GeoInfo) data);
    } else if (data instanceof ShowroomInfo) {
      SearchCollectionsPage.openShowroom(this, (ShowroomInfo) data);
    }
  }

  @Override
  protected void onResultDeleted(Object data) {
    Logger.debug(TAG, "onResultDeleted:" + data);
    // Removal uses equals. Only an item found in the recent list leads to a save and the super
    // call, so deleting an absent item changes nothing.
    if (recentItems.remove(data)) {
      saveRecent();
      super.onResultDeleted(data);
    }
  }

  @Override
  protected void onSaveResult(HashedJsonPreferences prefs, Object item) {
    Logger.debug(TAG, "onSaveResult:item:" + item);

    // remove previous same result
    if (item instanceof GeoInfo) {
      Place sp = ((GeoInfo) item).place;
      Iterator<Object> it = recentItems.iterator();
      while (it.hasNext()) {
        Object value = it.next();
        if (!(value instanceof GeoInfo)) {
          continue;
        }
        Place vp = ((GeoInfo) value).place;
        // Places match when their ids are equal and either the id is non-empty or the names are
        // also equal. Two places with empty ids and names "A" and "B" are therefore kept apart.
        // Only the first match is removed.
        if (TextUtils.equals(vp.id, sp.id) && (!TextUtils.isEmpty(vp.id) || TextUtils.equals(vp.name, sp.name))) {
          it.remove();
          break;
        }
      }
    } else {
      // Other types are matched by equals, and only the first equal item is removed.
      recentItems.remove(item);
    }

    // With ten items stored, adding one more puts it at index 0 and drops the last, oldest entry.
    recentItems.add(0, item);
    if (recentItems.size() > 10) {
      recentItems.remove(recentItems.size() - 1);
    }
    saveRecent();
  }

  @Override
  public List<Object> getRecentResults() {
    // The list is rebuilt from the stored array each time, so it matches what saveRecent last
    // wrote, in the same order.
    recentItems.clear();

    List<UserStory> userStories = Lists.newArrayList();
    List<GeoInfo> places = Lists.newArrayList();
    List<ShowroomInfo> collections = Lists.newArrayList();

    JSONArray entries = getResultPreferences().getJsonArray(getRecentResultsKey());

    int total = entries.length();
    for (int i = 0; i < total; i++) {
      JSONArray entry = entries.optJSONArray(i);
      Logger.debug(TAG, "loadRecent #" + i + "> entry: " + entry);
      // A code outside the four cases adds nothing. Tags are listed but never refreshed from the
      // server.
      String code = entry.optString(0);
      switch (code) {
        case "p" : { // place
          GeoInfo data = GeoInfo.deflate(entry.optJSONObject(1));
          data.queried = false;
          places.add(data);
          recentItems.add(data);
        } break;
        case "s" : { // story
          UserStory data = SearchFramyersPage.fromJson(entry.optJSONArray(1));
          userStories.add(data);
          recentItems.add(data);
        } break;
        case "t" : { // tag
          String data = entry.optString(1);
          recentItems.add(data);
        } break;
        case "c" : { // collection
          ShowroomInfo data = ShowroomInfo.deflate(entry.optJSONObject(1));
          collections.add(data);
          recentItems.add(data);
        } break;
      }
    }

    // The count covers one per type whose refresh starts below.
    int grandTotal = 0;
    if (!usersLoaded && !userStories.isEmpty()) ++grandTotal;
    if (!placesLoaded && !places.isEmpty()) ++grandTotal;
    if (!collectionsLoaded && !collections.isEmpty()) ++grandTotal;

    // The callback runs after grandTotal countDown calls. Each started refresh makes exactly one
    // through its finish method.
    Countdown countdown = new Countdown(grandTotal).setCallback(() -> {
      saveAndRefresh();
    });

    if (!usersLoaded && !userStories.isEmpty()) {
      Logger.debug(TAG, "refresh users (" + userStories.size() + ") => " + userStories);
      usersLoaded = true;
      // When the response arrives, the handler first swaps the fresh stories into recentItems,
      // then counts down.
      refreshUserStories(userStories, loaded -> finishUsersLoad(countdown, loaded));
    }
    if (!placesLoaded && !places.isEmpty()) {
      Logger.debug(TAG, "refresh places (" + places.size() + ") => " + places);
      placesLoaded = true;
      refreshPlaces(places, loaded -> finishPlacesLoad(countdown, loaded));
    }
    if (!collectionsLoaded && !collections.isEmpty()) {
      Logger.debug(TAG, "refresh collections (" + collections.size() + ") => " + collections);
      collectionsLoaded = true;
      refreshCollections(collections, loaded -> finishCollectionsLoad(countdown, loaded));
    }

    for (int i = 0, size = recentItems.size(); i < size; i++) {
      Logger.debug(TAG, "loadRecent [#" + i + "] " + recentItems.get(i));
    }

    // A copy is returned, so in-place updates from later responses don't reach the caller's list.
    // The reload after the countdown shows them.
    return Lists.newArrayList(recentItems);
  }

  /**
   * Runs after the last started refresh answers, and stores the refreshed items before the list is
   * reloaded on the UI thread.
   */
  private void saveAndRefresh() {
    saveRecent();
    runOnUiThread(this::reload);
  }

  /**
   * The loaded list does not affect the result. Each of the three finish methods only counts the
   * shared countdown down once.
   */
  private static void finishCollectionsLoad(Countdown countdown, List collections) {
    countdown.countDown();
  }

  private static void finishPlacesLoad(Countdown countdown, List places) {
    countdown.countDown();
  }

  private static void finishUsersLoad(Countdown countdown, List users) {
    countdown.countDown();
  }

  /**
   * Each loaded item replaces the first recent item it equals, keeping that position. Loaded items
   * with no match are dropped, so matching depends on the item type's equals.
   */
  private <T> void updateRecentItems(List<T> loaded) {
    for (T item : loaded) {
      int index = recentItems.indexOf(item);
      if (index >= 0) {
        recentItems.set(index, item);
      }
    }
  }

  public void refreshUserStories(List<UserStory> userStories, ValueConsumer<List<UserStory>> done) {
    // Stories are requested by the ids of their users, in the order of the given list.
    UserApi.getUserStories(Stream.fromList(userStories).map(x -> getStoryUserId(x)).collect(Collectors.toList()))
    .then(new ResponseHandler<List<UserStory>>() {
      @Override
      public void onResult(List<UserStory> response) {
        updateRecentItems(response);
        done.accept(response);
      }
    });
  }

  private static String getStoryUserId(UserStory x) {
    return x.getUser().id;
  }

  public void refreshPlaces(List<GeoInfo> places, ValueConsumer<List<GeoInfo>> done) {
    // Refreshes follow the same pattern as refreshUserStories: update recentItems in place, then
    // report the response to done.
    SearchPlacesPage.refreshGeoInfos(places).then(new ResponseHandler<List<GeoInfo>>() {
      @Override
      public void onResult(List<GeoInfo> response) {
        updateRecentItems(response);
        done.accept(response);
      }
    });
  }

  public void refreshCollections(List<ShowroomInfo> collections, ValueConsumer<List<ShowroomInfo>> done) {
    SearchCollectionsPage.fetchShowroomsByIds(collections).then(new ResponseHandler<List<ShowroomInfo>>() {
      @Override
      public void onResult(List<ShowroomInfo> response) {
        updateRecentItems(response);
        done.accept(response);
      }
    });
  }

  /**
   * The order is kept, so getRecentResults restores newest first.
   */
  private void saveRecent() {
    for (int i = 0, size = recentItems.size(); i < size; i++) {
      Logger.debug(TAG, "saveRecent [#" + i + "] " + recentItems.get(i));
    }

    JSONArray entries = new JSONArray();

    // Each item becomes a two-element entry of type code and payload, in list order.
    Stream.fromList(recentItems).map(SearchAllPage::toRecentEntry).forEach(entries::put);

    Logger.debug(TAG, "saveRecent: " + entries);
    getResultPreferences().putJsonArray(getRecentResultsKey(), entries);
  }

  /**
   * The first element is the type code that getRecentResults switches on. Any other type yields an empty
   * array, which getRecentResults skips.
   */
  private static JSONArray toRecentEntry(Object data) {
    JSONArray entry = new JSONArray();
    if (data instanceof GeoInfo) {
      entry.put("p").put(((GeoInfo) data).toJSONObject());
    } else if (data instanceof UserStory) {
      entry.put("s").put(SearchFramyersPage.toJson((UserStory) data));
    } else if (data instanceof String) {
      entry.put("t").put(data);
    } else if (data instanceof ShowroomInfo) {
      entry.put("c").put(((ShowroomInfo) data).toJSONObject());
    }
    return entry;
  }

  /** Passes the admin areas and the query itself first, then places, stories, tags and collections interleaved at random. */
  private void combineQueryResults(ValueConsumer<List<Object>> consumer) {
    // The admin areas come from the current places and lead the combined list.
    List<GeoInfo> admins = SearchPlacesPage.extractRegions(places);
    Logger.debug(TAG, "combineQueryResults[" + queryText + "] " + admins.size() + " admin areas found: " + Stream.fromList(admins).map(SearchAllPage::placeKey).collect(Collectors.toList()));

    // A synthetic place built from the query text and the parent's "position" argument. It is
    // added after the admin areas.
    GeoInfo queryItem = new GeoInfo();
    queryItem.place.name = queryText;
    queryItem.place.position = (LatLng) getParentFragment().getArguments().getParcelable("position");
    admins.add(queryItem);

    List<Object> orderedItems = Lists.newArrayList();
    orderedItems.addAll(admins);

    List<Queue<Object>> queues = Lists.newArrayList();
    // Only non-empty lists get a queue, so each poll below returns an item. A queue is removed
    // once it is drained.
    if (!places.isEmpty()) {
      SearchPlacesPage.onRecentsLoaded(places);
      queues.add(Queues.newArrayDeque(places));
    }
    if (!userStories.isEmpty()) {
      queues.add(Queues.newArrayDeque(userStories));
    }
    if (!tags.isEmpty()) {
      queues.add(Queues.newArrayDeque(tags));
    }
    if (!collections.isEmpty()) {
      queues.add(Queues.newArrayDeque(collections));
    }

    Logger.debug(TAG, "combineQueryResults: queue_size=" + queues.size());

    // Each step picks a random queue, so types interleave while each list keeps its own order.
    // With places [P1, P2] and tags [T1], the results can be P1 T1 P2, T1 P1 P2 or P1 P2 T1, but
    // never P2 before P1. The clock seed makes the order vary between calls.
    Random random = new Random(System.currentTimeMillis());
    while (queues.size() > 0) {
      int n = random.nextInt(queues.size());
      Queue<Object> queue = queues.get(n);
      orderedItems.add(queue.poll());
      if (queue.isEmpty()) {
        queues.remove(n);
      }
    }

    Logger.debug(TAG, "> combineQueryResults: " + orderedItems.size());
    consumer.accept(orderedItems);
  }

  /**
   * Used only to format the debug log of admin areas.
   */
  private static String placeKey(GeoInfo x) {
    return "\n" + x.place.id + ", " + x.place.name;
  }

  @Override
  public void onUserStoryClick(StoryIconView icon, final UserStory story) {
    Logger.debug(TAG, "onUserStoryClick [" + this + "] " + story);

    super.onResultClick(icon, 2, story);

    // A story with unread posts opens a presenter tagged "search_framyer", which onAction uses to
    // close it back onto this icon. Otherwise the user's profile opens.
    if (story.hasUnread(getContext())) {
      PostCubePresenter presenter = PostCubeLauncher.openWithStories(this, Collections.singletonList(story), story, true);
      presenter.getArguments().putString("view_source", "search_framyer");
      // openUserStory marks the story as loading, and refreshLoadingStory clears that mark and
      // redraws its row. openPresenter decides when each of them runs.
      FeedUtils.openPresenter((LayerFragment) getParentFragment(), presenter, () -> openUserStory(story), this::refreshLoadingStory, null);
    } else {
      ProfilePage.open((LayerFragment) getParentFragment(), story.getUser());
    }
  }

  private void openUserStory(UserStory story) {
    markStoryLoading(story);
  }

  public void markStoryLoading(UserStory story) {
    // refreshLoadingStory removes this entry, and does nothing when it is absent.
    ObjectRegistry.getInstance().put("user_story:loading", story);
    // The loading story is read from the registry while rows bind, so the whole adapter is
    // redrawn.
    adapter.notifyDataSetChanged();
  }

  public void refreshLoadingStory() {
    // Removing returns the stored story, so the mark is cleared and only that story's row is
    // redrawn.
    UserStory loading = (UserStory) ObjectRegistry.getInstance().remove("user_story:loading");
    if (loading != null) {
      adapter.notifyChildChanged(loading);
    }
  }

  @Override
  public void onAction(PostCubePresenter<?, ?> presenter, String source, Bundle data) {
    Logger.debug(TAG, "onClosePresenter [" + this + "] " + source);

    // For presenters opened from a story tap, finds the visible row showing the same story and
    // shrinks the presenter into the icon's screen rect. When that works, the super call is
    // skipped.
    if ("search_framyer".equals(source)) {

      final UserStory story = (UserStory) org.parceler.Parcels.unwrap(data.getParcelable("current_item"));

      LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
      // Only visible positions are searched. If the story has scrolled off screen, the loop finds
      // nothing and the super call handles the close.
      for (int i = layoutManager.findFirstVisibleItemPosition(), total = layoutManager.findLastVisibleItemPosition(); i <= total; i++) {
        RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(i);
        if (viewHolder instanceof SearchFramyersPage.ResultViewHolder) {
          final SearchFramyersPage.ResultViewHolder rvh = (SearchFramyersPage.ResultViewHolder) viewHolder;
          if (story.equals(rvh.icon.getStory())) {
            Logger.warn(TAG, "onClosePresenter(SOURCE_SEARCH_FRAMYER) : closing at " + viewHolder);

            Rect bounds = new Rect();
            rvh.icon.getGlobalVisibleRect(bounds);

            presenter.dismissToRect((LayerFragment) getParentFragment(), bounds);
            return;
          }
        }
      }
      // Reached only when no visible story row shows the closed story.
      Logger.warn(TAG, "onClosePresenter: cannot find corresponding item.");
    }
    super.onAction(presenter, source, data);
  }

  static class SearchAllAdapter extends ResultAdapter {
    public SearchAllAdapter(Fragment fragment, List<Object> places, List<?> recents) {
      super(fragment, places, recents);
    }

    @Override
    public int getChildViewType(int n, int i) {
      Object data = getChild(n, i);
      int viewType = 0;
      if (data instanceof String) {
        viewType = 5;
      } else if (data instanceof UserStory) {
        viewType = 4;
      } else if (data instanceof GeoInfo) {
        GeoInfo geoInfo = (GeoInfo) data;
        if (1 == geoInfo.level) {
          viewType = 3;
        } else if (TextUtils.isEmpty(geoInfo.place.id)) {
          viewType = 2;
        } else {
          // A place with an id uses the story layout when hasPost is true and the plain place
          // layout otherwise.
          viewType = geoInfo.hasPost() ? 1 : 0;
        }
      } else if (data instanceof ShowroomInfo) {
        viewType = 6;
      }
      return viewType + (1 == getGroupViewType(n) ? 10 : 0);
    }

    @Override
    public ResultViewHolder createResultViewHolder(ViewGroup parent, int code) {
      ResultViewHolder holder;

      // The +10 offset is removed to pick the layout. It is checked again below to show the button
      // for group 1 items.
      switch  (code >= 10 ? code - 10 : code) {
        case 6: {
          holder = new SearchCollectionsPage.ResultViewHolder(this, createItemView(parent, R.layout.search_collection_result));
        } break;
        case 5: {
          holder = new SearchPlaceTagsPage.ResultViewHolder(this, createItemView(parent, R.layout.search_hashtag_result));
        } break;
        case 4: {
          holder = new SearchFramyersPage.ResultViewHolder(this, createItemView(parent, R.layout.search_userstory_result));
        } break;
        case 3: {
          holder = new SearchPlacesPage.ResultViewHolder(this, createItemView(parent, R.layout.search_place_result));
          ((SearchPlacesPage.ResultViewHolder) holder).address.setVisibility(View.GONE);
        } break;
        case 2: {
          holder = new SearchPlacesPage.ResultViewHolder(this, createItemView(parent, R.layout.search_place_result));
        } break;
        case 1: {
          holder = new SearchPlacesPage.StoryPlaceViewHolder(this, createItemView(parent, R.layout.search_place_story_result));
        } break;
        default: {
          holder = new SearchPlacesPage.ResultViewHolder(this, createItemView(parent, R.layout.search_place_result));
        }
      }

      if (code >= 10) {
        holder.button.setVisibility(View.VISIBLE);
      }
      holder.setOnItemClickListener(itemListener);
      holder.button.setOnClickListener(clickListener);
      return holder;
    }

    @Override
    public AppRecyclerView.ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {
      return createResultViewHolder(parent, childViewType);
    }
  }
}
