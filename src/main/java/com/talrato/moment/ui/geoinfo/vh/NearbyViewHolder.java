/*
 * Shows a place's nearby posts as a horizontal list under a "nearby" title. Each bind swaps in a
 * new NearbyAdapter over info.more.nearby. Every item shows a sticker thumbnail, the place name
 * and an optional pop-in badge. Tapping an item opens a post cube across all the nearby places,
 * starting at the tapped one, with each feed as its own one-item page.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.base.Function;

import java.util.Collections;
import java.util.List;

public class NearbyViewHolder extends HorizontalListViewViewHolder {

  public NearbyViewHolder(GeoinfoAdapter adapter, ViewGroup parent, View view) {
    super(adapter, parent, view);
    title.setText(R.string.nearby);
  }

  @Override public void bind(GeoinfoAdapter adapter, int pos, GeoInfo info) {
    super.bind(adapter, pos, info);
    // Passing false to swapAdapter keeps the current item views for reuse instead of removing and
    // recycling them first.
    listView.swapAdapter(new NearbyAdapter(getFragment(), info.more.nearby), false);
  }

  public static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {
    @BindView(R.id.imageview) ImageView thumbnail;
    @BindView(R.id.imageview_badge) ImageView badge;
    @BindView(R.id.textview) TextView name;

    public ItemViewHolder(View view) {
      super(view);
    }
  }

  private static class NearbyAdapter extends AppRecyclerView.BaseListAdapter {

    public NearbyAdapter(LayerFragment fragment, List<Feed> objects) {
      super(fragment, objects);
      // objects is dereferenced here, so the nearby list must not be null.
      Logger.debug("NearbyViewHolder", "objects (" + objects.size() + "): " +
          Stream.fromList(objects).map(feed -> feed.source.id).collect(Collectors.toList()));
    }

    /**
     * One listener is shared by every holder this adapter creates. The position passed in picks
     * the item.
     */
    private final AppRecyclerView.OnItemClickListener clickListener = (v, pos) -> onItemClick(v, pos);

    private void onItemClick(View view, int position) {
      // ids runs parallel to the items, so the clicked position indexes both ids and posts.
      List ids = (List) Stream.fromList(getItems()).map((Function<Feed, String>) feed -> feed.geo.getId()).collect(Collectors.toList());
      // wrap each feed in its own list
      List posts = (List) Stream.fromList(getItems()).map((Function<Feed, List>) Collections::singletonList).collect(Collectors.toList());
      // The cube covers every nearby place and starts at the tapped item's place id.
      PostCubePresenter<String, String> presenter = PostCubeLauncher.openWithPlaces((LayerFragment) getFragment(), ids, (String) ids.get(position));
      // The source tag is put in the arguments before the presenter is opened.
      presenter.getArguments().putString("view_source", "geoinfo_nearby");
      FeedUtils.openPresenterWithPages((LayerFragment) getFragment(), presenter, posts);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
      // Inflates the nearby item layout and attaches the shared click listener.
      ItemViewHolder holder = new ItemViewHolder(createItemView(parent, R.layout.geoinfo_nearby_view));
      holder.setOnItemClickListener(clickListener);
      return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
      Feed feed = (Feed) getItem(position);
      FeedUtils.loadStickerThumbnail(getContext(), feed.source.id, holder.thumbnail);
      holder.name.setText(feed.geo.place.name);
      // The badge shows only for feeds with a pop-in. A type of "g" picks the gift mark, and any
      // other type picks the pop-in mark.
      holder.badge.setVisibility(feed.geo.hasPopIn() ? View.VISIBLE : View.GONE);
      holder.badge.setImageResource("g".equals(feed.geo.popIn.type) ? R.drawable.gift_mark_24 : R.drawable.popin_mark_24);
    }
  }
}
