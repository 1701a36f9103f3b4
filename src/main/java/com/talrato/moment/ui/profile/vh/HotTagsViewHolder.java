/*
 * Shows popular tags as hashtag items under the hot-tags title, inside the list view supplied by
 * ContentViewHolder. bind builds a fresh HotTagsAdapter for each data list and swaps it into
 * listView; updateUser then stores the user and colour and asks that adapter to redraw, so bind
 * must run before updateUser. Each item's background colour comes from that stored user state, and
 * clicks go to the ProfileActions listener set through setListener.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.adapter.BaseProfileAdapter;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.color.ColorRoundedCornerView;

import java.util.List;

public class HotTagsViewHolder extends ContentViewHolder<List<PopularTag>> {
  public static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {

    @BindView(R.id.color_rounded_corner_view) ColorRoundedCornerView colorRoundedCornerView;

    @BindView(R.id.hashtag_text)
    TextView text;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  class HotTagsAdapter extends BaseProfileAdapter<PopularTag, HotTagsViewHolder.ItemViewHolder> {

    public HotTagsAdapter(ProfileAdapter adapter, List<PopularTag> items) {
      super(adapter, items);
    }

    @Override
    public HotTagsViewHolder.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View itemView = createItemView(parent, R.layout.hashtag_textview);
      HotTagsViewHolder.ItemViewHolder vh = new HotTagsViewHolder.ItemViewHolder(itemView);
      // A click passes its position together with the whole item list rather than the single tag,
      // and does nothing until setListener has supplied a listener.
      vh.setOnItemClickListener((v, position) -> {
        if (listener != null)
          listener.showHotTags(position, getItems());
      });
      return vh;
    }

    @Override
    public void bindItem(HotTagsViewHolder.ItemViewHolder holder, int position) {
      holder.colorRoundedCornerView.setType(4098);
      // The user's colour is used only for a business user whose colour is not empty; with no user
      // yet, or any other user, every item gets the fixed value -9789697.
      holder.colorRoundedCornerView.setColor(255, user != null && user.isBiz && !user.isColorEmpty() ? userColor : -9789697);
      // The tag is passed through the R.string.hashtag format rather than shown raw.
      holder.text.setText(getFormattedString(R.string.hashtag, getItem(position).tag));
    }
  }

  private HotTagsAdapter itemAdapter;

  private User user;

  /**
   * Starts equal to the fallback used in bindItem and is replaced only by updateUser.
   */
  private int userColor = -9789697;

  public HotTagsViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
    super(adapter, parent, itemView);
    // The 8dp spacing is added once here, so repeated bind calls do not stack decorations.
    listView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(8)));
    title.setText(R.string.hot_tags);
  }

  private ProfileAdapter.ProfileActions listener;
  public void setListener(ProfileAdapter.ProfileActions listener) {
    this.listener = listener;
  }

  @Override
  public void bind(ProfileAdapter adapter, List<PopularTag> data) {
    itemAdapter = new HotTagsAdapter(adapter, data);
    // Passing false to swapAdapter keeps the attached item views instead of removing and recycling
    // them right away.
    listView.swapAdapter(itemAdapter, false);
  }

  public void updateUser(User user, int userColor) {
    this.user = user;
    this.userColor = userColor;
    // itemAdapter stays null until bind has run, so calling this first throws
    // NullPointerException.
    itemAdapter.notifyDataSetChanged();
  }
}
