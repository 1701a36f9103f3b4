/*
 * Shows a place's popular tags as a horizontal list of hashtag labels. Each bind builds a fresh
 * HotTagsAdapter over geoInfo.more.tags. A tap opens the post viewer with one page per tag and
 * passes the tapped tag along.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.Collections;
import java.util.List;

public class HotTagsViewHolder2 extends HorizontalListViewViewHolder {

  public HotTagsViewHolder2(GeoinfoAdapter adapter, ViewGroup group, View convertView) {
    super(adapter, group, convertView);
    // The title never changes, so it is set once here instead of on every bind.
    title.setText(R.string.hot_tags);
  }

  @Override public void bind(GeoinfoAdapter adapter, int position, GeoInfo geoInfo) {
    super.bind(adapter, position, geoInfo);

    // A new adapter is built per bind so a reused row never shows the previous place's tags.
    listView.swapAdapter(new HotTagsAdapter(this.getFragment(), geoInfo), false);
  }

  //---------------------------------------------------------------------------------

  public static class HotTagViewHolder extends AppRecyclerView.BaseViewHolder {
    TextView textView;

    public HotTagViewHolder(View itemView) {
      super(itemView);
      // The hot_tag_textview layout's root must be a TextView, or this cast fails.
      textView = (TextView) itemView;
    }
  }

  private static class HotTagsAdapter extends AppRecyclerView.BaseListAdapter<PopularTag, HotTagViewHolder> {
    private final GeoInfo geoInfo;

    public HotTagsAdapter(LayerFragment fragment, GeoInfo geoInfo) {
      super(fragment, geoInfo.more.tags);
      this.geoInfo = geoInfo;
      // Debug log of the tag count and tag strings only; the list itself is not changed.
      Logger.debug("HotTagsViewHolder", "objects (" + geoInfo.more.tags.size() + "): " + Stream.fromList(geoInfo.more.tags).map(HotTagsAdapter::getTagText).collect(Collectors.toList()));
    }

    private static String getTagText(PopularTag pt) {
      return pt.tag;
    }

    @Override public HotTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      HotTagViewHolder holder = new HotTagViewHolder(createItemView(parent, R.layout.hot_tag_textview));
      holder.setOnItemClickListener((view, position) -> openTagFeed(view, position));
      return holder;
    }

    private void openTagFeed(View view, int position) {
      // Hands the place id, every tag and the tapped tag to the launcher, then tags the returned
      // presenter with its source.
      PostCubePresenter presenter = PostCubeLauncher.openWithPopularTag((LayerFragment) this.getFragment(), geoInfo.place.id, this.getItems(), this.getItem(position));
      presenter.getArguments().putString("view_source", "geoinfo_hot_tag");

      // Pages follow the item order, one single-feed list per tag: with three tags, pages holds
      // three lists, each with that tag's feed.
      List pages = Stream.fromList(this.getItems()).map(HotTagsAdapter::getTagFeeds).collect(Collectors.toList());
      FeedUtils.openPresenterWithPages((LayerFragment) this.getFragment(), presenter, pages);
    }

    private static List getTagFeeds(PopularTag pt) {
      return Collections.singletonList(pt.feed);
    }

    @Override public void onBindViewHolder(HotTagViewHolder holder, int position) {
      holder.textView.setText(this.getFormattedString(R.string.hashtag, this.getItem(position).tag));
      // Business places tint their tags with their own colour; other places use black.
      holder.textView.setTextColor(geoInfo.biz.isBiz ? geoInfo.biz.getColor() : Color.BLACK);
    }
  }
}
