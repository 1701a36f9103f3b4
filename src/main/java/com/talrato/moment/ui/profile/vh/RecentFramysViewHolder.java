/*
 * Lists recent place stories under a title, each item showing a sticker thumbnail, the place name,
 * a relative time and a location icon. bind creates a new RecentFramysAdapter for the data and
 * sets it on listView; updateUser stores the user and colour and triggers a redraw, so it needs
 * bind to have run first. The location icon is chosen per item from that stored user state, and
 * item clicks go to the ProfileActions listener with the whole list.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.story.PlaceStory;
import com.talrato.moment.ui.profile.adapter.BaseProfileAdapter;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.color.ColorIcon;

import java.util.List;

public class RecentFramysViewHolder extends ContentViewHolder<List<PlaceStory>> {
  public static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {

    @BindView(R.id.imageview_icon)
    ImageView icon;

    @BindView(R.id.textview_name)
    TextView name;

    @BindView(R.id.textview_timestamp)
    TextView timestamp;

    @BindView(R.id.poi_icon)
    ColorIcon poiIcon;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  class RecentFramysAdapter extends BaseProfileAdapter<PlaceStory, RecentFramysViewHolder.ItemViewHolder> {

    public RecentFramysAdapter(ProfileAdapter adapter, List<PlaceStory> items) {
      super(adapter, items);
    }

    @Override
    public RecentFramysViewHolder.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View itemView = createItemView(parent, R.layout.recent_talrato_view);
      RecentFramysViewHolder.ItemViewHolder vh = new RecentFramysViewHolder.ItemViewHolder(itemView);
      vh.setOnItemClickListener((v, position) -> {
        if (listener != null)
          listener.showPlaces(position, getItems());
      });
      return vh;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
      PlaceStory data = getItem(position);
      // The thumbnail is keyed by the source id of the story's latest feed, so each PlaceStory
      // here must have a latest feed with a source.
      FeedUtils.loadStickerThumbnail(getContext(), data.getLatestFeed().source.id, holder.icon);
      holder.name.setText(data.getPlace().name);
      // createdAt is shown as a relative time from TimeUtils.timeAgo, not as an absolute date.
      holder.timestamp.setText( TimeUtils.timeAgo(data.getCreatedAt()));

      // A business user with a non-empty colour gets the alpha variant of the icon tinted with
      // userColor; every other case, including a null user, gets the plain icon and the fixed
      // value -999.
      if (user != null && user.isBiz && !user.isColorEmpty()) {
        holder.poiIcon.setImageResourceId(R.drawable.location_icon_24h_profile_alpha);
        holder.poiIcon.setColor(userColor);
      } else {
        holder.poiIcon.setImageResourceId(R.drawable.location_icon_24h_profile);
        holder.poiIcon.setColor(-999);
      }
    }
  }

  private RecentFramysAdapter itemAdapter;

  private User user;

  /**
   * bindItem reads this only when a business user is set, and updateUser always sets user and
   * colour together, so this initial value never reaches an item.
   */
  private int userColor = -1;

  public void updateUser(User user, int userColor) {
    this.user = user;
    this.userColor = userColor;
    // itemAdapter is null until bind runs, so calling this first throws NullPointerException.
    itemAdapter.notifyDataSetChanged();
  }

  public RecentFramysViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
    super(adapter, parent, itemView);
    listView.addItemDecoration(new AppRecyclerView.ItemSpacingDecoration(ViewUtils.dpToPixels(12)));
    // Replaces only top and bottom padding, with 8dp and 12dp, and keeps the existing start and
    // end padding.
    listView.setPaddingRelative(listView.getPaddingStart(), ViewUtils.dpToPixels(8), listView.getPaddingEnd(), ViewUtils.dpToPixels(12));
    // Assumes the list's layout params support margins; the params are set back so the 4dp top
    // margin takes effect.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
    layoutParams.topMargin = ViewUtils.dpToPixels(4);
    listView.setLayoutParams(layoutParams);
    title.setText(R.string.recent_framys);
  }

  private ProfileAdapter.ProfileActions listener;

  public void setListener(ProfileAdapter.ProfileActions listener) {
    this.listener = listener;
  }

  @Override
  public void bind(ProfileAdapter adapter, List<PlaceStory> data) {
    this.itemAdapter = new RecentFramysAdapter(adapter, data);
    // A new adapter is built on every bind, so item views are recreated from the new list.
    listView.setAdapter(itemAdapter);
  }
}
