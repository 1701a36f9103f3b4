/*
 * Searches showroom collections. Typed queries go to DiscoverApi through a search source,
 * suggestions come from the registry, and recent picks are stored as a JSON array in the result
 * preferences. Picking a result saves it through onSaveResult and opens it in ShowroomMapPage
 * under the parent fragment. The first non-empty read of recents starts a server refresh, which
 * rewrites the stored list and reloads the page on the UI thread. Each search clears the offset
 * page before the base search runs.
 */
package com.talrato.moment.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.common.search.SearchPage;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.showroom.ShowroomMapPage;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.json.JsonHelper;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Search page for showroom collections. Remote results page by offset, 50 at a time. Suggestions
 * come from a registry entry. Up to ten recent picks are stored in preferences under
 * getRecentResultsKey().
 */
public class SearchCollectionsPage extends SearchPage implements PostCubePresenter.ActionListener {
  private static final String TAG = "SearchCollectionsPage";
  /**
   * Offset paging at 50 items per page; the search source and search() share this one instance,
   * and search() clears it.
   */
  private final Page<Integer> offsetParam = Page.ofKey(50, "offset");
  /**
   * Set by the first non-empty recent list, so the server refresh in refreshRecent runs at most
   * once per page instance.
   */
  private boolean suggestionsLoaded;

  @Override
  public String getQueryHint() {
    return getString(R.string.search_collections);
  }

  @Override
  public SearchSource<ShowroomInfo, Integer> createSearchSource() {
    return new SearchSource<ShowroomInfo, Integer>(this, offsetParam) {
      @Override
      public void fetchRemote(String query, Page<Integer> page, ValueConsumer<List<ShowroomInfo>> consumer) {
        // Failures are logged and handed on as an empty list, so to the consumer a failed request
        // looks like a query with no matches.
        DiscoverApi.fetchShowrooms(query, page).then(new ResponseHandler<List<ShowroomInfo>>() {
          @Override
          public void onResult(List<ShowroomInfo> result) {
            consumer.accept(result);
          }

          @Override
          public void failWith(ResponseException error) {
            Logger.logException(error);
            consumer.accept(Lists.newArrayList());   // error returns empty list
          }
        });
      }
    };
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLoadEnabled(false);
  }

  @Override
  protected void onResultClick(View item, int position, Object result) {
    // Routed to the typed onResultClick, which goes through super and then opens the showroom.
    onResultClick(item, position, (ShowroomInfo) result);
  }

  /**
   * The base page passes untyped results; these overrides cast them to ShowroomInfo, so any other
   * type fails with ClassCastException.
   */
  @Override
  protected void onSaveResult(HashedJsonPreferences settings, Object recent) { addRecent(settings, (ShowroomInfo) recent); }

  @Override
  protected void onResultDeleted(Object result) { removeRecent((ShowroomInfo) result); }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);
    setScreenName("Discover_SearchCollections");
  }

  @Override
  public CachedSearchSource<ShowroomInfo, Integer> createSuggestionSource() {
    // The query is ignored; every query gets the same suggestions from the shared registry key.
    return new CachedSearchSource<ShowroomInfo, Integer>(this, Page.of(10)) {
      @Override
      public void fetchRemote(String query, Page<Integer> page, ValueConsumer<List<ShowroomInfo>> consumer) {
        List<ShowroomInfo> results = (List<ShowroomInfo>) ObjectRegistry.getInstance().get("search:suggested:collections");
        // An empty list is delivered when the registry has no entry. Otherwise at most 6 items go out,
        // even though the page size is 10.
        if (results != null)
          consumer.accept(Stream.fromList(results).limit(6L).collect(Collectors.toList()));
        else
          consumer.accept(Lists.newArrayList());
      }
    };
  }

  @Override
  public ResultAdapter<ShowroomInfo, ?> createAdapter() {
    return new CollectionsResultAdapter(this, Lists.newArrayList(), Lists.newArrayList());
  }

  @Override
  public String getEmptyMessage() {
    return getString(R.string.no_collections_found);
  }

  @Override
  public List<ShowroomInfo> getRecentResults() {
    // The stored list is returned at once; if refreshRecent starts a refresh, its newer data
    // appears only after the reload it triggers.
    JSONArray array = getResultPreferences().getJsonArray(getRecentResultsKey());
    Logger.debug(TAG, "[loadRecent] loadRecent: " + array);
    List<ShowroomInfo> recent = JsonHelper.mapJsonArray(array, ShowroomInfo::deflate);
    refreshRecent(recent);
    return recent;
  }

  protected void onResultClick(View item, int position, ShowroomInfo result) {
    super.onResultClick(item, position, result);
    openShowroom(this, result);
  }

  protected void removeRecent(ShowroomInfo result) {
    super.onResultDeleted(result);
    // The list is re-read from preferences, not taken from the adapter, and written back only when
    // remove finds an element equal under ShowroomInfo.equals.
    List<ShowroomInfo> recent = JsonHelper.mapJsonArray(getResultPreferences().getJsonArray(getRecentResultsKey()), ShowroomInfo::deflate);
    if (recent.remove(result)) {
      getResultPreferences().putJsonArray(getRecentResultsKey(), JsonHelper.toJsonArray(recent, ShowroomInfo::toJSONObject));
      super.onResultDeleted(result);
    }
  }

  protected void addRecent(HashedJsonPreferences settings, ShowroomInfo result) {
    // Results with an empty fPst id are never stored; bind loads the row thumbnail from that id.
    if (TextUtils.isEmpty(result.fPst.id)) return;

    List<ShowroomInfo> recent = JsonHelper.mapJsonArray(settings.getJsonArray(getRecentResultsKey()), ShowroomInfo::deflate);
    // At most one earlier entry with the same srmId is removed, so picking a result again moves it
    // to the front instead of listing it twice.
    Iterator<ShowroomInfo> iter = recent.iterator();
    while (iter.hasNext()) {
      ShowroomInfo ri = iter.next();
      if (TextUtils.equals(ri.srmId, result.srmId)) {
        iter.remove();
        break;
      }
    }
    recent.add(0, result);
    // Example: ten stored entries plus a new srmId make eleven; subList keeps indexes 0 to 9,
    // which drops the oldest entry at the end.
    if (recent.size() > 10)
      recent = recent.subList(0, 10);
    settings.putJsonArray(getRecentResultsKey(), JsonHelper.toJsonArray(recent, ShowroomInfo::toJSONObject));
  }

  @Override
  public void search(String query, boolean hasChanged, boolean forceUpdate) {
    // offsetParam's paging state is cleared before every search, so the new query is requested
    // from a fresh page state.
    offsetParam.clear();
    super.search(query, hasChanged, forceUpdate);
  }

  private void refreshRecent(List<ShowroomInfo> list) {
    // An empty list returns before the flag is set, so a later non-empty list can still start the
    // refresh.
    if (suggestionsLoaded || list.isEmpty()) return;
    suggestionsLoaded = true;
    fetchShowroomsByIds(list).then(new ResponseHandler<List<ShowroomInfo>>() {
      @Override
      public void onResult(List<ShowroomInfo> result) {
        JSONArray array = JsonHelper.toJsonArray(result, ShowroomInfo::toJSONObject);
        // The server list replaces the stored one whole, so its order and its members decide what
        // recent list shows after the reload.
        getResultPreferences().putJsonArray(getRecentResultsKey(), array);
        // reload is posted through runOnUiThread because it updates the page's views.
        runOnUiThread(() -> reloadAfterSave());
      }

      private void reloadAfterSave() {
        reload();
      }
    });
  }

  public static ResponseHandler<List<ShowroomInfo>> fetchShowroomsByIds(List<ShowroomInfo> showrooms) {
    return ProfileApi.getShowroomsByIds(showrooms);
  }

  public static void openShowroom(SearchPage fragment, ShowroomInfo s) {
    // The hosting fragment's parent must be a LayerFragment or the cast throws; the map page
    // receives both the showroom's owner and the showroom.
    ShowroomMapPage.show((LayerFragment) fragment.getParentFragment(), s.owner, s);
  }

  private static class CollectionsResultAdapter extends ResultAdapter {
    CollectionsResultAdapter(Fragment fragment, List data, List recent) {
      super(fragment, data, recent);
    }

    /**
     * Every view type uses the search_collection_result layout.
     */
    public ResultViewHolder createResultHolder(ViewGroup parent, int viewType) {
      return new ResultViewHolder(this, createItemView(parent, R.layout.search_collection_result));
    }

    @Override
    public SearchPage.ResultViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
      return createResultHolder(parent, viewType);
    }
  }

  public static class ResultViewHolder extends SearchPage.ResultViewHolder<ShowroomInfo> {
    @BindView(R.id.textview_video_count)
    public TextView videoCount;

    @BindView(R.id.textview_collect_count)
    public TextView collectCount;

    public ResultViewHolder(ResultAdapter adapter, View view) {
      super(adapter, view);
    }

    @Override
    public void bind(ResultAdapter adapter, ShowroomInfo item) {
      // The thumbnail is loaded from fPst.id, the same id that addRecent requires before it stores
      // a result.
      FeedUtils.loadStickerThumbnail(adapter.getContext(), item.fPst.id, icon);
      name.setText(item.srmN);
      videoCount.setText(TextDecorator.formatCount(item.count));
      collectCount.setText(TextDecorator.formatCount(item.saveCnt));
      // INVISIBLE rather than GONE keeps the counter's layout space; a count of 0 or less hides it
      // while the video count stays shown.
      collectCount.setVisibility(item.saveCnt > 0 ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
