/*
 * Search page for tags, built on SearchPage with String items. Remote search sends the query to
 * DiscoverApi.searchTopics, logs any failure and hands the consumer an empty list instead.
 * Suggestions are the tag names of at most 3 PopularTag entries held in the ObjectRegistry. Recent
 * tags are kept in the result preferences as a JSON array of strings, newest first and capped at
 * 10; saving and deleting rewrite that array. Clicking a tag opens its feed location in the parent
 * fragment, which is cast to LayerFragment.
 */
package com.talrato.moment.ui.search;

import static com.talrato.moment.callback.Collectors.toList;
import static com.talrato.moment.json.JsonHelper.toStringList;

import android.os.Bundle;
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
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.ui.common.search.SearchPage;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;

public class SearchPlaceTagsPage extends SearchPage<String> {

  private static final String TAG = "SearchPlaceTagsPage";

  @Override
  public String getQueryHint() {
    return getString(R.string.search_tags);
  }

  @Override public SearchSource<String, Integer> createSearchSource() {
    // Requests 50 tags per page, with the page position sent under the "offset" key.
    return new SearchSource<String, Integer>(this, Page.ofKey(50, "offset")) {
      @Override public void fetchRemote(String query, Page<Integer> page, ValueConsumer<List<String>> consumer) {
        DiscoverApi.searchTopics(query, page).then(new ResponseHandler<List<String>>() {
          @Override public void onResult(List<String> result) {
            consumer.accept(result);
          }
      
          // A failed request still calls the consumer once, with an empty list, so each fetch ends
          // with exactly one delivery.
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

    setScreenName("Discover_SearchTags");
  }

  @Override public CachedSearchSource<String, Integer> createSuggestionSource() {
    return new CachedSearchSource<String, Integer>(this, Page.of(10)) {
      @Override public void fetchRemote(String query, Page<Integer> page, ValueConsumer<List<String>> consumer) {
        // Suggestions come from the registry rather than the network. When nothing is stored under
        // this key the consumer receives an empty list.
        List<PopularTag> items = (List<PopularTag>) ObjectRegistry.getInstance().get("search:suggested:tags");
        if (items != null) {
          // Maps each PopularTag to its tag string and keeps the first 3; five stored tags yield
          // the names of the first three in stored order.
          consumer.accept(Stream.fromList(items).map(this::tagName).limit(3).collect(toList()));
        } else {
          consumer.accept(Lists.newArrayList());
        }
      }
    
      private String tagName(PopularTag item) {
        return item.tag;
      }
    };
  }


  @Override public ResultAdapter<String, ?> createAdapter() {
    return new TagResultAdapter(this, Lists.newArrayList(), Lists.newArrayList());
  }

  @Override public String getEmptyMessage() {
    return getString(R.string.no_hashtags_found);
  }

  @Override public List<String> getRecentResults() {
    // Recent tags are a JSON array of strings stored under the getRecentResultsKey() key.
    return toStringList(getResultPreferences().getJsonArray(getRecentResultsKey()));
  }


  @Override
  protected void onResultClick(View view, int position, String item) {
    super.onResultClick(view, position, item);

    // The parent fragment is cast to LayerFragment, so this page has to be hosted inside one; the
    // clicked tag string is passed on as the location.
    FeedUtils.openFeedLocation((LayerFragment) getParentFragment(), item);
  }

  @Override
  protected void onResultDeleted(String item) {
    // Reads the stored list fresh; only when the tag was actually in it is the shorter list
    // written back and the base deletion handling run, so deleting an unknown tag changes nothing.
    List<String> components = toStringList(getResultPreferences().getJsonArray(getRecentResultsKey()));
    if (components.remove(item)) {
      getResultPreferences().putJsonArray(getRecentResultsKey(), new JSONArray(components));
      super.onResultDeleted(item);
    }
  }

  /**
   * Moves the tag to the front, dropping any earlier copy, and keeps the newest 10: saving "b"
   * into [a, b, c] gives [b, a, c], and saving an eleventh new tag drops the oldest.
   */
  @Override protected void onSaveResult(HashedJsonPreferences storage, String item) {
    List<String> components = toStringList(getResultPreferences().getJsonArray(getRecentResultsKey()));
    components.remove(item);
    components.add(0, item);
    if (components.size() > 10) components = components.subList(0, 10);
    storage.putJsonArray(getRecentResultsKey(), new JSONArray(components));
  }

  /**
   * Default rows get a ResultViewHolder and recent rows a TagResultViewHolder; both inflate
   * search_hashtag_result, so they differ only in how bind treats the button.
   */
  public static class TagResultAdapter extends ResultAdapter {

    public TagResultAdapter(Fragment parent, List recentItems, List suggestedItems) {
      super(parent, recentItems, suggestedItems);
    }

    @Override
    public SearchPage.ResultViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
      return createResultViewHolder2(parent, viewType);
    }

    @Override
    public SearchPage.ResultViewHolder createRecentHolder(ViewGroup parent, int viewType) {
      return createTagViewHolder(parent, viewType);
    }

    public ResultViewHolder createResultViewHolder2(ViewGroup parent, int viewType) {
      return new ResultViewHolder(this, createItemView(parent, R.layout.search_hashtag_result));
    }

    public TagResultViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
      return new TagResultViewHolder(this, createItemView(parent, R.layout.search_hashtag_result));
    }

  }

  static class ResultViewHolder extends SearchPage.ResultViewHolder<String> {
    @BindView(R.id.imageview) ImageView icon;
    @BindView(R.id.textview) TextView title;

    public ResultViewHolder(ResultAdapter adapter, View itemView) {
      super(adapter, itemView);
    }

    @Override
    public void bind(ResultAdapter adapter, String item) {
      // Only the title is set, by formatting the tag into R.string.hashtag; the icon is left as
      // the layout defines it.
      title.setText(adapter.getFormattedString(R.string.hashtag, item));
    }
  }

  static class TagResultViewHolder extends ResultViewHolder {

    public TagResultViewHolder(ResultAdapter adapter, View itemView) {
      super(adapter, itemView);
    }

    @Override
    public void bind(ResultAdapter adapter, String item) {
      // The tag string is stored on the button and the button is made visible, which only recent
      // rows do.
      button.setTag(item);
      button.setVisibility(View.VISIBLE);
      title.setText(adapter.getFormattedString(R.string.hashtag, item));
    }

  }

}
