/*
 * Shows ShowroomInfo collections as rounded cards inside a DiscoverAdapter host, which provides
 * the context and the page used for dialogs and UI-thread work. Each holder builds a strip of up
 * to three cover images plus counts and save and map icons from its bound item. A photo tap opens
 * the showroom feed when the host page is a DiscoverPage, and a map tap opens ShowroomMapPage. The
 * save icon saves at once or asks for confirmation before unsaving; on success the local
 * ShowroomInfo is changed, the holder is re-bound and a local CollectionsChanged broadcast carries
 * the action and the parcelled item.
 */
package com.talrato.moment.ui.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.profile.showroom.ShowroomMapPage;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

import org.parceler.Parcels;

public class CollectionAdapter extends AppRecyclerView.BaseListAdapter<ShowroomInfo, CollectionAdapter.ItemViewHolder> {

  /**
   * Provides the context passed to the base adapter and the page used for navigation, dialogs and
   * runOnUiThread.
   */
  private DiscoverAdapter host;

  public CollectionAdapter(DiscoverAdapter host, List<ShowroomInfo> items) {
    super(host.getContext(), items);
    this.host = host;
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Listeners are set once per holder and read holder.getShowroom() when clicked, so a recycled
    // holder acts on the item it currently shows.
    ItemViewHolder holder = new ItemViewHolder(createItemView(parent, R.layout.discover_collection_view));

    holder.photoLayout.setOnClickListener((v) -> onPhotoClicked(holder, v));
    holder.mapIcon.setOnClickListener((v) -> onMapClicked(holder, v));
    holder.saveIcon.setOnClickListener((v) -> onSaveClicked(holder, v));

    return holder;
  }

  private void onPhotoClicked(ItemViewHolder holder, View v) {
    AnalyticsHelper.logEventWithLabel("Collection", "View", "Discover");
    ShowroomInfo showroom = holder.getShowroom();

    // Only a DiscoverPage can open the feed; on any other page the tap is logged but does nothing
    // else.
    if (host.getPage() instanceof DiscoverPage) {
      ((DiscoverPage) host.getPage()).openShowroomFeed(showroom.getOwner(), showroom);
    }
  }


  private void onMapClicked(ItemViewHolder holder, View v) {
    ShowroomInfo showroom = holder.getShowroom();
    ShowroomMapPage.show(host.getPage(), showroom.getOwner(), showroom);
  }


  private void onSaveClicked(ItemViewHolder holder, View v) {
    ShowroomInfo info = holder.getShowroom();

    // An unsaved item is saved at once, while a saved one asks for confirmation before unsaving.
    if (!info.isSave()) {
      saveCollection(info, holder);
    }
    else {
      confirmUnsave(info, holder);
    }
  }

  @Override
  public void onBindViewHolder(ItemViewHolder holder, int pos) {
    holder.bindShowroom(getItem(pos));
  }


  //************************************************************************************************
  // Save Collection
  //************************************************************************************************

  private void saveCollection(ShowroomInfo info, ItemViewHolder holder) {
    AnalyticsHelper.logEventWithLabel("Collection", "Save", "Discover");

    // The request's Integer result is handled on the UI thread in handleSaveResult.
    ProfileApi.saveCollection(info).then(new ResponseHandler<Integer>() {
      @Override
      public void onResult(Integer i) {
        host.getPage().runOnUiThread(() -> handleSaveResult(i, info, holder));
      }

      private void handleSaveResult(Integer i, ShowroomInfo info, ItemViewHolder holder) {
        // Code 0 marks the item saved, adds one to its save count, re-binds the holder and
        // broadcasts "save". Code -10 shows the saved_collection_reach_maximum message, and any
        // other code changes nothing.
        if (i == 0) {
          info.isSave = true;
          info.saveCnt++;
          holder.refresh();
          LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
              .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "save")
              .putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(info)));

        }
        else if (i == -10) {
          AppDialog.create(getContext())
              .setMessage(R.string.saved_collection_reach_maximum)
              .enableDefaultButtons()
              .showSafely();
        }
      }
    });
  }

  //************************************************************************************************
  // UnSave
  //************************************************************************************************

  private void confirmUnsave(ShowroomInfo info, ItemViewHolder holder) {
    // OK runs unsaveCollection, and Cancel only dismisses the dialog through the static method
    // reference.
    host.getPage().showDialog(
        AppDialog.create(getContext())
            .setMessage(getString(R.string.collections_unsave_collection))
            .setPositiveButton(R.string.ok, (dialog, which) -> unsaveCollection(info, holder, dialog, which))
            .setNegativeButton(R.string.cancel, CollectionAdapter::dismissDialog)
            .enableDefaultButtons()
    );
  }

  /**
   * Sends the unsave request and dismisses the dialog at once, without waiting for the reply. A
   * false reply leaves the item and views unchanged.
   */
  private void unsaveCollection(ShowroomInfo info, ItemViewHolder holder, DialogInterface dialog, int which) {
    ProfileApi.unsaveCollection(info)
        .then(new BooleanHandler() {
          @Override
          public void onResult(boolean value) {
            if (value) {
              // The item's fields change on the callback thread, and only the view refresh and the
              // broadcast are posted to the UI thread.
              info.isSave = false;
              info.saveCnt--;

              host.getPage().runOnUiThread(() -> applyUnsave(holder, info));
            }
          }

          private void applyUnsave(ItemViewHolder holder, ShowroomInfo info) {
            holder.refresh();

            LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.CollectionsChanged")
                .putExtra("BUNDLE_KEY_COLLECTION_ACTION", "unsave")
                .putExtra("BUNDLE_KEY_COLLECTION", Parcels.wrap(info)));
          }
        });

    dialog.dismiss();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }


  //************************************************************************************************
  // ItemViewHolder
  //************************************************************************************************


  static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {

    /**
     * The item last bound, read by the click handlers and by refresh.
     */
    private ShowroomInfo showroom;

    @BindView(R.id.photo_layout) LinearLayout photoLayout;
    @BindView(R.id.name_text) TextView nameText;
    @BindView(R.id.count_text) TextView countText;
    @BindView(R.id.save_count_text) TextView saveCountText;

    @BindView(R.id.save_icon) ImageView saveIcon;
    @BindView(R.id.map_icon) ImageView mapIcon;

    public ItemViewHolder(View itemView) {
      super(itemView);

      // 共用 Style
      itemView.setOutlineProvider(new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
          // The outline covers the full view bounds with 8dp corners, and setClipToOutline below
          // clips the card's content to that rounded shape.
          outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), ViewUtils.dpToPixels(8.0F));
        }
      });
      itemView.setClipToOutline(true);
    }

    /**
     * Clears photoLayout first because holders are reused across items. Three or more covers show
     * the first three at 120, 80 and 76dp wide with 2dp gaps, two covers show two 139dp images,
     * one cover fills the strip, and none leaves it empty.
     */
    public void bindShowroom(ShowroomInfo info) {
      showroom = info;

      photoLayout.removeAllViews();

      if (info.cover.size() >= 3) {
        ImageView photoView = new ImageView(getViewContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLayout.addView(photoView, ViewUtils.dpToPixels(120.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        FeedUtils.loadSticker(getViewContext(), info.cover.get(0).id, photoView);

        photoView = new ImageView(getViewContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLayout.addView(photoView, ViewUtils.dpToPixels(80.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) photoView.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(2.0F));
        FeedUtils.loadSticker(getViewContext(), info.cover.get(1).id, photoView);

        photoView = new ImageView(getViewContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLayout.addView(photoView, ViewUtils.dpToPixels(76.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) photoView.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(2.0F));
        FeedUtils.loadSticker(getViewContext(), info.cover.get(2).id, photoView);
      }
      else if (info.cover.size() >= 2) {
        ImageView photoView = new ImageView(getViewContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLayout.addView(photoView, ViewUtils.dpToPixels(139.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        FeedUtils.loadSticker(getViewContext(), info.cover.get(0).id, photoView);

        photoView = new ImageView(getViewContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLayout.addView(photoView, ViewUtils.dpToPixels(139.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams) photoView.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(2.0F));
        FeedUtils.loadSticker(getViewContext(), info.cover.get(1).id, photoView);
      }
      else if (info.cover.size() >= 1) {
        ImageView photoView = new ImageView(getViewContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoLayout.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        FeedUtils.loadSticker(getViewContext(), info.cover.get(0).id, photoView);
      }

      nameText.setText(info.getSrmN());
      countText.setText(TextDecorator.formatCount(info.count));

      saveCountText.setText(TextDecorator.formatCount(info.saveCnt));
      // INVISIBLE keeps the space of the hidden save count when it is zero, so the layout does not
      // shift.
      saveCountText.setVisibility(info.saveCnt > 0 ? View.VISIBLE : View.INVISIBLE);

      // The map icon is removed entirely when the collection holds no items.
      mapIcon.setVisibility(info.count > 0 ? View.VISIBLE : View.GONE);
      // Collections owned by the current user get no save icon.
      saveIcon.setVisibility(!info.getOwner().isMe() ? View.VISIBLE : View.GONE);
      saveIcon.setImageResource(info.isSave() ? R.drawable.collection_saved_icon_32 : R.drawable.collection_save_icon_32);
    }

    /**
     * Re-runs the whole bind with the stored item, which rebuilds the cover images as well as the
     * icons and counts.
     */
    public void refresh() {
      bindShowroom(showroom);
    }

    public ShowroomInfo getShowroom() {
      return showroom;
    }
  }

}
