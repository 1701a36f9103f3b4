/*
 * Lays out the discover page as a header of recommended users followed by rows of feed previews.
 * Position 0 holds a list of recommended users shown as up to three avatars. Every later position
 * holds a list of feeds spread across previewCount equal cells built in code. Clicking the header
 * opens the recommended users page. Clicking a preview opens a feed page and passes that feed's
 * index in the owning DiscoverPage's list.
 */
package com.talrato.moment.ui.discover;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickGuard;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.RecommendUser;
import com.talrato.moment.util.FeedListChecker;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedRecyclerView.ItemViewHolder;

import java.util.List;

class DiscoverPageAdapter extends AdaptedRecyclerView.ListAdapter {
  /**
   * Number of preview cells per row. It is read when each row holder is built, to size its
   * previews array.
   */
  private int previewCount;

  class PreviewViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    @BindView(R.id.preview_imageview_icon) ImageView preview;
    @BindView(R.id.preview_imageview_badge) ImageView badge;

    public PreviewViewHolder(View view) {
      super(view);
    }
  }
  
  class RecommendedUserViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    @BindView(R.id.discover_image01) ImageView image01;
    @BindView(R.id.discover_image02) ImageView image02;
    @BindView(R.id.discover_image03) ImageView image03;
    
    public RecommendedUserViewHolder(View view) {
      super(view);
    }
  }
  
  class PreviewRowViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    PreviewViewHolder[] previews;
    
    public PreviewRowViewHolder(View view) {
      super(view);
      previews = new PreviewViewHolder[previewCount];
    }
  }

  public DiscoverPageAdapter(Fragment fragment, List<Object> items, int previewCount) {
    super(fragment, items);
    this.previewCount = previewCount;
  }

  @Override public int getItemViewType(int position) {
    // Only position 0 is the recommended users header; every other position is a preview row.
    return position == 0 ? 0 : 1;
  }
  
  public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    ItemViewHolder holder = null;
    switch (viewType) {
      case 0: { 
          RecommendedUserViewHolder viewHolder = new RecommendedUserViewHolder(inflate2(parent, R.layout.discover_recommended_users));
          holder = viewHolder;
          holder.setOnItemClickListener(this::openRecommendedUsers);
        }
        break;
      case 1: {
        // Every cell gets the same width, computed by ScreenUtil from previewCount.
        int width = ScreenUtil.cellWidth(previewCount);
        
        LinearLayout linear = new LinearLayout(getContext2());
        // The 1dp bottom padding separates rows.
        linear.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        linear.setPadding(0, 0, 0, ScreenUtil.dpToPx(1));
        PreviewRowViewHolder viewHolder = new PreviewRowViewHolder(linear);
        
        // For example, with previewCount 3, cells 0 and 1 get a 1dp right margin and cell 2 none,
        // so gaps appear only between cells. Weight 1 lets the cells share any leftover width
        // equally.
        for (int i = 0; i < viewHolder.previews.length; i++) {
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
          lp.weight = 1;
          if (i < viewHolder.previews.length - 1) lp.rightMargin = ScreenUtil.dpToPx(1);
          
          View cell = inflate2(parent, R.layout.post_preview);
          viewHolder.previews[i] = new PreviewViewHolder(cell);
          viewHolder.previews[i].setOnItemClickListener(this::openFeed);
          linear.addView(cell, lp);
        }
        holder = viewHolder;
        }
        break;
    }

    return holder;
  }
  
  /**
   * The position is ignored: any click on the header starts the recommended users page with
   * request code 1001.
   */
  private void openRecommendedUsers(View v, int position) {
    ((LayerFragment) getFragment()).startFragmentForResult(new DiscoverRecommendedUsersPage(), 1001, null);
  }
  
  private void openFeed(View v, int position) {
    // Returns early when canClick is false. onClicked is called only after the new page has been
    // started.
    if (!ClickGuard.canClick()) return;
    
    // Requires the adapter's fragment to be a DiscoverPage; the cast fails otherwise.
    DiscoverPage fragment = (DiscoverPage) getFragment();
    // The feed comes from the cell's tag, set in bindItemViewHolder, rather than from position,
    // because one row holds several feeds.
    Feed feed = (Feed) v.getTag();
    // indexOf yields -1 when the feed is not in the page's list, and that -1 is passed on as the
    // position.
    int postIndex = fragment.getFeeds().indexOf(feed);

    Bundle extras = new Bundle();
    extras.putInt("position", postIndex);
    ((LayerFragment) getFragment()).startFragmentForResult(new DiscoverFeedsPage(), 1002, extras);
    ClickGuard.onClicked();
  }

  public void bindItemViewHolder(ItemViewHolder viewHolder, int i) {
    switch (getItemViewType(i)) {
      case 0: {
          RecommendedUserViewHolder holder = (RecommendedUserViewHolder) viewHolder;
          // Position 0 must hold a List<RecommendUser>. With two users, image01 and image02 get
          // avatars and image03 is left untouched.
          List<RecommendUser> users = (List<RecommendUser>) get2(0);
          // Each image shows the user at its index, when the list holds one.
          if (!users.isEmpty()) {
            ImageLoader2.loadAvatar(getContext2(), users.get(0).user.id, holder.image01);
            if (users.size() > 1) ImageLoader2.loadAvatar(getContext2(), users.get(1).user.id, holder.image02);
            if (users.size() > 2) ImageLoader2.loadAvatar(getContext2(), users.get(2).user.id, holder.image03);
          }
        }
        break;
  
      case 1: {
          PreviewRowViewHolder holder = (PreviewRowViewHolder) viewHolder;
          List<Feed> feeds = (List<Feed>) get2(i);
          
          // For example, previewCount 3 with a 2-feed row: cells 0 and 1 are filled, and cell 2
          // turns INVISIBLE and unclickable. INVISIBLE keeps its space, so the other cells keep
          // their width.
          for (int k = 0; k < previewCount; k++) {
            boolean visible = k < feeds.size();
            
            holder.previews[k].itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            holder.previews[k].itemView.setClickable(visible);
            if (!visible) continue;
            
            Feed feed = feeds.get(k);
            
            ImageLoader2.loadPreview(getContext2(), feed.source.attachment.id, holder.previews[k].preview);
            // openFeed reads this tag to find the clicked feed.
            holder.previews[k].itemView.setTag(feed);
            
            // A best-user badge takes priority; otherwise the badge reflects the feed's privacy.
            if (UserUtils.isBestUser(getContext2(), feed.source.user))
              holder.previews[k].badge.setBackgroundResource(R.drawable.post_icon_best);
            else {
              FeedListChecker.setPrivacyBadge(feed.privacy, holder.previews[k].badge);
            }
          }
        }
        break;
    }
  }
  
  @Override 
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override 
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindItemViewHolder((ItemViewHolder) viewHolder, i);
  }
}
