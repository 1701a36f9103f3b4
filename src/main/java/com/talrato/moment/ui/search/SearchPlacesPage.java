/*
 * Search page for places, built on SearchPage with GeoInfo items. Remote search calls
 * DiscoverApi.searchAll with the query, the parent fragment's "bounds" argument and a shared
 * paging object that search() clears before every search. For the first page, level-1 entries are
 * moved to the front, followed by an entry named after the query at the parent's "position" with
 * no place id. Recent places are stored as JSON objects in the result preferences, newest first
 * and capped at 10; the first non-empty load also refreshes them once through
 * Geo.fetchGeoInfosByIds, writes them back and reloads. A click goes to openPlace, which picks a
 * map page or the post viewer from the place id and level.
 */
package com.talrato.moment.ui.search;

import static com.talrato.moment.callback.Collectors.toList;
import static com.talrato.moment.json.JsonHelper.mapJsonArray;
import static com.talrato.moment.json.JsonHelper.toJsonArray;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.prefs.HashedJsonPreferences;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.api.Geo;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.ui.common.search.SearchPage;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;

public class SearchPlacesPage extends SearchPage implements PostCubePresenter.ActionListener {

  private static final String TAG = "SearchPlacesPage";

  /**
   * Shared by the search source and search(); clearing it there makes each search start from the
   * first page instead of continuing the previous query's offset.
   */
  private final Page<Integer> paging = Page.ofKey(50, "offset");

  @Override
  public String getQueryHint() {
    return getString(R.string.search_places);
  }

  @Override public SearchSource<GeoInfo, Integer> createSearchSource() {
    return new SearchSource<GeoInfo, Integer>(this, paging) {
      @Override public void fetchRemote(final String query, Page<Integer> page, final ValueConsumer<List<GeoInfo>> consumer) {
        // Read before the request because the position is only needed for the query entry built in
        // the callback.
        final LatLng position = (LatLng) SearchPlacesPage.this.getParentFragment().getArguments().getParcelable("position");
        DiscoverApi.searchAll(query, (LatLngBounds) SearchPlacesPage.this.getParentFragment().getArguments().getParcelable("bounds"), page).then(new ResponseHandler<List<GeoInfo>>() {
          @Override public void onResult(List<GeoInfo> result) {
            if (!result.isEmpty()) {
              List<GeoInfo> ROIs = Lists.newArrayList();
              // Only when the adapter shows nothing yet, that is for the first page: [cityA (level
              // 1), cafe, cityB (level 1)] becomes [cityA, cityB, query entry, cafe].
              if (SearchPlacesPage.this.adapter.getItemCount() == 0) {
                ROIs.addAll(extractRegions(result));

                // The query entry has no place id, so openPlace sends it to the multiple-map page
                // and the adapter gives it view type 2.
                GeoInfo poi = new GeoInfo();
                poi.place.name = SearchPlacesPage.this.queryText;
                poi.place.position = position;
                ROIs.add(poi);
              }
              onRecentsLoaded(result);
              // Prepending after onRecentsLoaded means that call sees the list with level-1
              // entries already taken out.
              result.addAll(0, ROIs);
            }
            // Empty results pass through unchanged; the consumer is called exactly once per fetch,
            // on success or failure.
            consumer.accept(result);
          }
      
          @Override public void failWith(ResponseException e) {
            Logger.logException(e);
            consumer.accept(Lists.newArrayList());
          }
        });
      }
    };
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setLoadEnabled(false);
  }

  @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    setScreenName("Discover_SearchPlaces");
  }

  @Override public CachedSearchSource<GeoInfo, Integer> createSuggestionSource() {
    return new CachedSearchSource<GeoInfo, Integer>(this, Page.of(10)) {
      @Override public void fetchRemote(String query, Page<Integer> page, ValueConsumer<List<GeoInfo>> consumer) {
        // At most 6 suggested places come from the registry. When nothing is stored, the consumer
        // receives an empty list.
        List<GeoInfo> items = (List<GeoInfo>) ObjectRegistry.getInstance().get("search:suggested:places");
        if (items != null) {
          // Keeps the first 6 stored places in their stored order.
          consumer.accept(Stream.fromList(items).limit(6).collect(toList()));
        } else {
          consumer.accept(Lists.newArrayList());
        }
      }
    };
  }

  @Override public ResultAdapter<GeoInfo, ?> createAdapter() {
    return new PlaceResultAdapter(this, Lists.newArrayList(), Lists.newArrayList());
  }

  @Override public String getEmptyMessage() {
    return getString(R.string.no_locations_found);
  }

  @Override public List<GeoInfo> getRecentResults() {
    JSONArray array = getResultPreferences().getJsonArray(getRecentResultsKey());
    Logger.debug(TAG, "[loadRecent] loadRecent: " + array);
    // Each stored object is turned back into a GeoInfo with GeoInfo::deflate; refreshRecent may
    // then start an asynchronous update of this same list.
    List<GeoInfo> result = mapJsonArray(array, GeoInfo::deflate);
    refreshRecent(result);
    return result;
  }

  @Override
  protected void onResultClick(View view, int position, Object item) {
    // Bridges the untyped base callback to the GeoInfo overload below.
    onResultClick(view, position, (GeoInfo) item);
  }

  /**
   * Runs the base click handling first, then opens the place.
   */
  protected void onResultClick(View view, int position, GeoInfo item) {
    super.onResultClick(view, position, item);

    openPlace(this, item);
  }

  @Override
  protected void onResultDeleted(Object item) {
    removeRecent((GeoInfo) item);
  }

  protected void removeRecent(GeoInfo item) {
    List<GeoInfo> components = mapJsonArray(getResultPreferences().getJsonArray(getRecentResultsKey()), GeoInfo::deflate);
    // Finds the stored copy by GeoInfo equality; the array is rewritten and the base deletion run
    // only when one was found.
    if (components.remove(item)) {
      getResultPreferences().putJsonArray(getRecentResultsKey(), toJsonArray(components, GeoInfo::toJSONObject));
      super.onResultDeleted(item);
    }
  }

  @Override protected void onSaveResult(HashedJsonPreferences storage, Object item) {
    saveRecent(storage, (GeoInfo) item);
  }

  /**
   * Drops the first stored entry that matches: ids must be equal and either the id is non-empty
   * or, for two entries without ids, the names are equal. Saving an id-less "Park" removes an
   * earlier id-less "Park" but not an id-less "Cafe". The place then goes to the front and only
   * the newest 10 are kept.
   */
  protected void saveRecent(HashedJsonPreferences storage, GeoInfo editingPlace) {
    List<GeoInfo> components = mapJsonArray(storage.getJsonArray(getRecentResultsKey()), GeoInfo::deflate);

    Iterator<GeoInfo> iter = components.iterator();
    while (iter.hasNext()) {
      Place place = iter.next().place;
      if (TextUtils.equals(place.id, editingPlace.place.id)) {
        if (!TextUtils.isEmpty(editingPlace.place.id) || TextUtils.equals(place.name, editingPlace.place.name)) {
          iter.remove();
          break;
        }
      }
    }

    components.add(0, editingPlace);
    if (components.size() > 10) components = components.subList(0, 10);
    storage.putJsonArray(getRecentResultsKey(), toJsonArray(components, GeoInfo::toJSONObject));
  }

  @Override public void search(String query, boolean newQuery, boolean refresh) {
    paging.clear();
    super.search(query, newQuery, refresh);
  }

  /**
   * Set before the refresh request, so at most one refresh runs per page instance, even when that
   * request fails.
   */
  private boolean suggestionsLoaded;

  private void refreshRecent(List<GeoInfo> recentPlaces) { 
    if (suggestionsLoaded || recentPlaces.isEmpty()) return;
    suggestionsLoaded = true;

    refreshGeoInfos(recentPlaces).then(new ResponseHandler<List<GeoInfo>>() {
      @Override public void onResult(List<GeoInfo> result) {
        // The delivered list replaces the stored recents, and the reload is posted to the UI
        // thread.
        JSONArray array = toJsonArray(result, GeoInfo::toJSONObject);
        SearchPlacesPage.this.getResultPreferences().putJsonArray(SearchPlacesPage.this.getRecentResultsKey(), array);

        SearchPlacesPage.this.runOnUiThread(() -> reloadSearch());
      }

      private void reloadSearch() {
        SearchPlacesPage.this.reload();
      }

    });
  }

  /**
   * Requests fresh data for every place id, replaces each entry that equals a returned one at the
   * same index, then removes level-1 entries from the list without keeping them. The handler is
   * returned so callers can chain on it.
   */
  public static ResponseHandler<List<GeoInfo>> refreshGeoInfos(final List<GeoInfo> places) {
    return Geo.fetchGeoInfosByIds(Stream.fromList(places).map(GeoInfo::getId).collect(toList())).then(new ResponseHandler<List<GeoInfo>>() {
      @Override public void onResult(List<GeoInfo> result) {
        for (GeoInfo response : result) {
          int index = places.indexOf(response);
          if (index >= 0) places.set(index, response);
        }
        extractRegions(places);
      }
    });
  }

  /**
   * Removes every level-1 entry from the given list and returns them in their original order; the
   * caller's list is modified.
   */
  public static List<GeoInfo> extractRegions(List<GeoInfo> result) {
    List<GeoInfo> ROIs = Lists.newArrayList();
    Iterator<GeoInfo> iter = result.iterator();
    while (iter.hasNext()) {
      GeoInfo geoInfo = iter.next();
      if (geoInfo.level == 1) {
        ROIs.add(geoInfo);
        iter.remove();
      }
    }
    return ROIs;
  }

  public static void openPlace(SearchPage parent, final GeoInfo geoInfo) {
    final LayerFragment host = (LayerFragment) parent.getParentFragment();
    // An entry without a place id, such as the query entry from search, opens the multiple-map
    // page at the parent's "position" and "zoom" arguments.
    if (TextUtils.isEmpty(geoInfo.place.id)) {
      LatLng position = (LatLng) host.getArguments().getParcelable("position");
      SearchMultipleMapPage.show(host, geoInfo, position, host.getArguments().getFloat("zoom"));
    }
    else if (geoInfo.level == 1) {
      SearchAdminMapPage.open(host, geoInfo);
    }
    else {
      // Any other place loads up to 50 posts; the handler below receives either a GeoInfo or a
      // list of Feed.
      Geo.fetchPostsPaged(geoInfo.place.id, Page.of(50)).then(new ResponseHandler<Object>() {
        @Override public void onResult(Object result) {
          parent.runOnUiThread(() -> deliverPostResult(result, host, geoInfo, parent));
        }
    
        private void deliverPostResult(Object result, LayerFragment host, GeoInfo geoInfo, SearchPage parent) {
          if (result instanceof GeoInfo) {
            SearchPoiMapPage.show(host, (GeoInfo) result);
          }
          else {
            List<Feed> posts = (List<Feed>) result;
            // With no posts nothing is opened.
            if (posts.isEmpty()) return;
    
            Feed post = posts.get(0);
            // When the newest post differs from the one stored on the entry, its id and creation
            // time are copied over and the updated entry is passed to parent.selectResult.
            if (!geoInfo.post.id.equals(post.source.id)) {
              geoInfo.post.id = post.source.id;
              geoInfo.post.createdAt = post.source.createdAt;
              parent.selectResult(geoInfo);
            }
    
            // The post viewer opens with the single place id taken from the first post's geo data.
            List<String> placeIds = Collections.singletonList(post.geo.getId());
            PostCubePresenter<String, String> presenter = PostCubeLauncher.openWithPlaces(host, placeIds, placeIds.get(0));
            presenter.getArguments().putString("view_source", "search_place");
            PostCubeLauncher.openPresenter(host, presenter, Lists.newArrayList());
          }
        }
        
        @Override public void failWith(ResponseException e) {
          Object payload = e.getPayload();
          // Only error code 33 shows the no-videos dialog; every other failure produces no visible
          // response.
          if (payload instanceof ErrorResponse && ((ErrorResponse) payload).code == 33) {
            host.showDialog(AppDialog.create2(host.getContext()).setMessage(R.string.no_videos_for_location).enableDefaultButtons());
          }
        }
      });
    }
  }

  // No-op.
  public static void onRecentsLoaded(List<GeoInfo> result) {
  }

  private static class PlaceResultAdapter extends ResultAdapter {

    public PlaceResultAdapter(Fragment fragment, List<GeoInfo> recentPlaces, List<GeoInfo> suggestedPlaces) {
      super(fragment, recentPlaces, suggestedPlaces);
    }

    @Override public SearchPage.ResultViewHolder createResultViewHolder(ViewGroup parent, int viewType) {
      return createResultViewHolder3(parent, viewType);
    }

    // 3: level-1 entry, 2: entry without place id, 1: place with a post, 0: plain place; +10 in the recent group
    @Override public int getChildViewType(int groupPosition, int childPosition) {
      GeoInfo place = (GeoInfo) getChild(groupPosition, childPosition);
      // A place with an id and a post in the recent group yields 1 + 10 = 11; a level-1 entry
      // there yields 13.
      int result = 1 == place.level ? 3 : TextUtils.isEmpty(place.place.id) ? 2 : place.hasPost() ? 1 : 0;
      return result + (1 == getGroupViewType(groupPosition) ? 10 : 0);
    }

    @Override public AppRecyclerView.ExpandableChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
      return createResultViewHolder3(parent, viewType);
    }

    public ResultViewHolder createResultViewHolder3(ViewGroup parent, int viewType) {
      ResultViewHolder result;
      // Only values above 10 are reduced, but 10 itself already falls to the default plain-place
      // holder, so every recent type maps to the same layout as its base type.
      switch (viewType > 10 ? viewType - 10 : viewType) {
        case 1: {
          result = new StoryPlaceViewHolder(this, createItemView(parent, R.layout.search_place_story_result));
          break;
        }

        case 2: {
          result = new ResultViewHolder(this, createItemView(parent, R.layout.search_place_result));
          break;
        }

        case 3: {
          result = new ResultViewHolder(this, createItemView(parent, R.layout.search_place_result));
          result.address.setVisibility(View.GONE);
          break;
        }

        default: {
          result = new ResultViewHolder(this, createItemView(parent, R.layout.search_place_result));
          break;
        }
      }

      // Recent-group types (10 and up) show the button; all rows share the adapter's item and
      // button listeners.
      if (viewType >= 10) result.button.setVisibility(View.VISIBLE);
      result.setOnItemClickListener(itemListener);
      result.button.setOnClickListener(clickListener);
      return result;
    }

  }

  public static class StoryPlaceViewHolder extends ResultViewHolder {

    public StoryPlaceViewHolder(ResultAdapter adapter, View itemView) {
      super(adapter, itemView);
    }

    @Override
    public void bind(ResultAdapter adapter, GeoInfo item) {
      super.bind(adapter, item);

      // When FeedUtils.isSantaTag accepts the post id the badge is cleared; otherwise the sticker
      // thumbnail is loaded into the icon and the 24h badge is shown.
      if (FeedUtils.isSantaTag(item.post.id)) {
        badge.setImageResource(0);
      }
      else {
        FeedUtils.loadStickerThumbnail(adapter.getContext(), item.post.id, icon);
        badge.setImageResource(R.drawable.location_icon_24h);
      }
    }

  }

  public static class ResultViewHolder extends SearchPage.ResultViewHolder<GeoInfo> {

    @BindView(R.id.textview_address) public TextView address;
    @BindView(R.id.icon_popin) public ImageView popinIcon;

    public ResultViewHolder(ResultAdapter adapter, View itemView) {
      super(adapter, itemView);
      // Hidden until bind decides whether the place has a pop-in.
      popinIcon.setVisibility(View.GONE);
    }

    @Override
    public void bind(ResultAdapter adapter, GeoInfo info) {
      name.setText(info.place.name);
      address.setText(info.place.address);
      address.setVisibility(TextUtils.isEmpty(info.place.address) ? View.GONE : View.VISIBLE);
      // Single-line display and disabled autofit are applied on every bind, since holders are
      // reused across rows.
      address.setSingleLine();
      if (address instanceof AutofitTextView) ((AutofitTextView) address).setSizeToFit(false);

      // An entry without an id gets the multiple-places icon; one with a pop-in gets the place
      // icon plus a mark, the gift mark when the pop-in type is "g"; any other gets the plain
      // place icon.
      if (TextUtils.isEmpty(info.getId())) {
        icon.setImageResource(R.drawable.search_page_icon_muti_poi);
        popinIcon.setVisibility(View.GONE);
      }
      else if (info.hasPopIn()) {
        icon.setImageResource(R.drawable.search_page_icon_poi);
        popinIcon.setVisibility(View.VISIBLE);
        popinIcon.setImageResource("g".equals(info.popIn.type) ? R.drawable.gift_mark_list_20 : R.drawable.popin_mark_list_20);
      }
      else {
        icon.setImageResource(R.drawable.search_page_icon_poi);
        popinIcon.setVisibility(View.GONE);
      }
    }

  }

}
