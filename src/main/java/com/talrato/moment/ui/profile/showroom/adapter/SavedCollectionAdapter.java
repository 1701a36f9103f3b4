/*
 * Backs a drag-to-reorder RecyclerView of ShowroomInfo rows; each row is inflated from one layout
 * and filled by the holder's bind. A long press on a row's drag handle starts dragging. canMove
 * then reorders the backing list live as the item passes other rows, and onDrop tells the listener
 * the order changed. The list given to the constructor is kept by reference, so the caller,
 * getShowroomInfos and the insert, remove and update methods all work on the same list.
 */
package com.talrato.moment.ui.profile.showroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.drag.DragAdapter;
import com.talrato.moment.widget.color.ColorRoundedCornerView;
import com.talrato.moment.widget.rounded.RoundedImageView;
import com.google.common.collect.Lists;

import java.util.List;

public class SavedCollectionAdapter extends DragAdapter<SavedCollectionAdapter.ShowroomInfoViewHolder> {

  public static final String TAG = SavedCollectionAdapter.class.getSimpleName();
  private List<ShowroomInfo> showroomInfos = Lists.newArrayList();
  private Context context;
  private LayerFragment fragment;
  /**
   * Optional; while it is null, row clicks and drops reach no one.
   */
  private Listener listener;
  private User user;

  public interface Listener {
    void onItemClicked(ShowroomInfo showroomInfo);

    void onDataChanged();
  }

  public SavedCollectionAdapter(LayerFragment fragment, RecyclerView recyclerView, List<ShowroomInfo> showroomInfos, User user) {
    super(recyclerView);
    this.fragment = fragment;
    this.context = fragment.getContext();
    this.showroomInfos = showroomInfos;
    this.user = user;
  }

  @Override
  public ShowroomInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.showroom_info_item, parent, false);
    return new ShowroomInfoViewHolder(context, this, v);
  }

  @Override
  public void onBindViewHolder(ShowroomInfoViewHolder holder, int position) {
    Logger.debug(TAG, "onBindViewHolder: " + position);
    ShowroomInfo showroomInfo = getShowroomInfo(position);
    holder.bind(showroomInfo);

    // Hide view if it is currently being dragged
    holder.showroominfoBaseLayout.setVisibility(getDraggedItemId() == getItemId(position) ? View.INVISIBLE : View.VISIBLE);
    holder.showroominfoBaseLayout.postInvalidate();
    // The handler captures this position's item, so rebinding after a move installs a handler for
    // the item now at that row.
    holder.showroominfoBaseLayout.setOnClickListener(v -> handleItemClick(showroomInfo, v));

    // Drag
    holder.dragImage.setOnLongClickListener(v -> onDragLongClick(holder, v));
  }

  private void handleItemClick(ShowroomInfo showroomInfo, View v) {
    if (listener != null) {
      listener.onItemClicked(showroomInfo);
    }
  }

  /**
   * Returns true to consume the long press once dragging has started.
   */
  private static boolean onDragLongClick(ShowroomInfoViewHolder holder, View v) {
    holder.startDragging();
    return true;
  }

  public List<ShowroomInfo> getShowroomInfos() {
    return showroomInfos;
  }

  public ShowroomInfo getShowroomInfo(int position) {
    // Returns null on an empty list; with items, an out-of-range position throws from List.get.
    if (getItemCount() == 0) return null;
    return showroomInfos.get(position);
  }

  @Override
  public int getItemCount() {
    return showroomInfos.size();
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public long getItemId(int position) {
    // local_id is the stable id that bind compares with the dragged item's id to hide the row
    // being dragged.
    return showroomInfos.get(position).local_id;
  }

  @Override
  public int getPositionForId(long itemId) {
    // Linear search by local_id; an id not in the list gives 0, the first position.
    for (int i = 0; i < showroomInfos.size(); i++) {
      if (itemId == showroomInfos.get(i).local_id) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Called while dragging. It moves the item and refreshes the span between the two positions:
   * from 1 to 4 the item is reinserted at 4, rows 1 to 4 shift, and 4 rows starting at 1 are
   * refreshed. Equal positions refresh just that row.
   */
  @Override
  public boolean canMove(int fromPosition, int toPosition) {
    // Move item in data source
    ShowroomInfo item = showroomInfos.get(fromPosition);
    // remove(item) drops the first element equal to it, then add inserts at the target index of
    // the shortened list.
    showroomInfos.remove(item);
    showroomInfos.add(toPosition, item);

    // Change animation
    if (fromPosition > toPosition)
      notifyItemRangeChanged(toPosition, fromPosition - toPosition + 1);
    else if (fromPosition < toPosition)
      notifyItemRangeChanged(fromPosition, toPosition - fromPosition + 1);
    else notifyItemChanged(fromPosition);

    return true;
  }

  @Override
  public void onDrop() {
    // Base drop handling runs first, then the listener is told that the order may have changed.
    super.onDrop();
    if (listener != null) {
      listener.onDataChanged();
    }
  }

  public void insertItem(int position, ShowroomInfo showroomInfo) {
    showroomInfos.add(position, showroomInfo);
    // Refreshes the whole list rather than only the inserted row.
    notifyDataSetChanged();
  }

  public void removeItem(ShowroomInfo item) {
    // The position is found before the removal so the notification names the row about to be
    // removed.
    int position = showroomInfos.indexOf(item);
    notifyItemRemoved(position);
    showroomInfos.remove(item);
  }

  public void updateItem(ShowroomInfo item) {
    // Rebinds only the row of the first element equal to item; the list itself is not changed.
    int position = showroomInfos.indexOf(item);
    notifyItemChanged(position);
  }

  public static class ShowroomInfoViewHolder extends DragViewHolder {
    @BindView(R.id.showroominfo_base_layout)
    RelativeLayout showroominfoBaseLayout;
    @BindView(R.id.add_showroominfo_layout)
    RelativeLayout addShowroominfoLayout;
    @BindView(R.id.add_text)
    TextView addText;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.showroominfo_layout)
    RelativeLayout showroominfoLayout;
    @BindView(R.id.post_bg_image)
    ColorRoundedCornerView postBgImage;
    @BindView(R.id.post_image)
    RoundedImageView postImage;
    @BindView(R.id.poi_image)
    CircleImageView poiImage;
    @BindView(R.id.poi_icon)
    ImageView poiIcon;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.count_text)
    TextView countText;
    @BindView(R.id.hint_text)
    TextView hintText;
    @BindView(R.id.drag_image)
    ImageView dragImage;
    @BindView(R.id.select_image)
    ImageView selectImage;
    @BindView(R.id.visibility_icon)
    ImageView visibilityIcon;

    private ShowroomInfo showroomInfo;
    private Context context;

    public ShowroomInfoViewHolder(Context context, DragAdapter adapter, View itemView) {
      super(adapter, itemView);
      this.context = context;
      // Each annotated field is also looked up directly from the row view here.
      showroominfoBaseLayout = itemView.findViewById(R.id.showroominfo_base_layout);
      addShowroominfoLayout = itemView.findViewById(R.id.add_showroominfo_layout);
      addText = itemView.findViewById(R.id.add_text);
      emptyLayout = itemView.findViewById(R.id.empty_layout);
      showroominfoLayout = itemView.findViewById(R.id.showroominfo_layout);
      postBgImage = itemView.findViewById(R.id.post_bg_image);
      postImage = itemView.findViewById(R.id.post_image);
      poiImage = itemView.findViewById(R.id.poi_image);
      poiIcon = itemView.findViewById(R.id.poi_icon);
      nameText = itemView.findViewById(R.id.name_text);
      countText = itemView.findViewById(R.id.count_text);
      hintText = itemView.findViewById(R.id.hint_text);
      dragImage = itemView.findViewById(R.id.drag_image);
      selectImage = itemView.findViewById(R.id.select_image);
      visibilityIcon = itemView.findViewById(R.id.visibility_icon);
      // Caps the name at half the screen width, e.g. 540 pixels on a screen 1080 pixels wide.
      nameText.setMaxWidth(ViewUtils.getScreenWidth() / 2);
    }

    public void bind(ShowroomInfo showroomInfo) {
      this.showroomInfo = showroomInfo;
      // isShow controls whether the thumbnail, the icon and the count appear; the name and the
      // drag handle show either way.
      boolean isShow = showroomInfo.isShow();
      {
        // Every visibility and colour is reset before branching, because a recycled holder may
        // still carry the state of its previous item.
        addShowroominfoLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        showroominfoLayout.setVisibility(View.VISIBLE);
        postBgImage.setVisibility(View.INVISIBLE);
        postImage.setVisibility(View.INVISIBLE);
        poiImage.setVisibility(View.INVISIBLE);
        poiIcon.setVisibility(View.INVISIBLE);
        postBgImage.setColor(Color.parseColor("#DBDBDB"));
        poiImage.setBackgroundResource(R.drawable.circle_gray);
        // Type "1" uses the circular image and its icon; any other type uses the rounded post
        // image over a gray background. The image is cleared first so a recycled row shows no old
        // sticker while the new one loads. A sticker loads only when the item is shown and has a
        // first post with an id.
        if (TextUtils.equals("1", showroomInfo.type)) {
          poiImage.setVisibility(View.VISIBLE);
          poiIcon.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
          poiImage.setImageDrawable(null);
          if (isShow && showroomInfo.fPst != null && !TextUtils.isEmpty(showroomInfo.fPst.id)) {
            FeedUtils.loadStickerWithFade(showroomInfo.fPst.id, poiImage);
          }
        } else {
          postBgImage.setVisibility(View.VISIBLE);
          postImage.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
          postImage.setImageDrawable(null);
          if (isShow && showroomInfo.fPst != null && !TextUtils.isEmpty(showroomInfo.fPst.id)) {
            FeedUtils.loadStickerWithFade(showroomInfo.fPst.id, postImage);
          }
        }
        nameText.setText(showroomInfo.getSrmN());
        // Hidden when the item is not shown or its count is 0. A count of 0 or 1 takes one string
        // resource and larger counts another, so 3 gives "3 " followed by the second string.
        countText.setVisibility(isShow && showroomInfo.count > 0 ? View.VISIBLE : View.INVISIBLE);
        countText.setText(showroomInfo.count + " " + context.getString(showroomInfo.count <= 1 ? R.string.talrato : R.string.framys));
        hintText.setVisibility(View.GONE);
        dragImage.setVisibility(View.VISIBLE);
        visibilityIcon.setVisibility(View.GONE);
        selectImage.setVisibility(View.GONE);
      }
    }
  }
}
