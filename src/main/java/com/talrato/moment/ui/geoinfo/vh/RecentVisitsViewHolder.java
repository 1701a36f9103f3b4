/*
 * Shows up to ten recent visitors of a place in a horizontal list. Each item shows the visitor's
 * headshot, uid, follower count, the age of their latest feed and, for business users, a badge.
 * bind rebuilds the list adapter for each place. Tapping an item opens the post viewer with one
 * page per listed visitor, built from each visitor's latest feed.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.color.ColorIcon;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentVisitsViewHolder extends HorizontalListViewViewHolder {

  public RecentVisitsViewHolder(GeoinfoAdapter adapter, ViewGroup group, View convertView) {
    super(adapter, group, convertView);
    title.setText(R.string.recent_visits);
  }

  @Override public void bind(GeoinfoAdapter adapter, int position, GeoInfo geoInfo) {
    super.bind(adapter, position, geoInfo);
    // Only the first ten visits are kept: 25 visits give 10 items, and 3 give 3.
    List<UserStory> recentVisits = Stream.fromList(geoInfo.more.recentVisits)
         .limit(10)
         .collect(Collectors.toList());

    listView.swapAdapter(new RecentVisitsAdapter(this.getFragment(), recentVisits, geoInfo), false);
  }

  //-------------------------------------------------------------------------------------------------

  public static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {

    @BindView(R.id.imageview_icon) ImageView icon;
    @BindView(R.id.textview_uid) TextView uid;
    @BindView(R.id.textview_stats) TextView stats;
    @BindView(R.id.biz_color_icon) ColorIcon bizColorIcon;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  private static class RecentVisitsAdapter extends AppRecyclerView.BaseListAdapter<UserStory, ItemViewHolder> {
    private GeoInfo geoInfo;
    /**
     * One listener instance is shared by every item holder; the position passed in picks the
     * story.
     */
    private final AppRecyclerView.OnItemClickListener clickListener = (view, position) -> openStoryViewer(view, position);

    public RecentVisitsAdapter(LayerFragment fragment, List<UserStory> items, GeoInfo geoInfo) {
      super(fragment, items);
      this.geoInfo = geoInfo;
    }

    private void openStoryViewer(View view, int position) {
      // Page i holds only the latest feed of story i, so the pages line up with the listed items.
      List pages = Stream.fromList(this.getItems()).map(RecentVisitsAdapter::toFeedList).collect(Collectors.toList());

      PostCubePresenter presenter = PostCubeLauncher.openWithRecentFramyers((LayerFragment) this.getFragment(), geoInfo.place.id, this.getItems(), this.getItem(position));
      presenter.getArguments().putString("view_source", "geoinfo_recent_visit");
      FeedUtils.openPresenterWithPages((LayerFragment) this.getFragment(), presenter, pages);
    }

    private static ArrayList<Feed> toFeedList(UserStory userStory) {
      // Lists.newArrayList wraps the single feed in a mutable list of one element.
      return Lists.newArrayList(userStory.getLatestFeed());
    }

    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ItemViewHolder viewHolder = new ItemViewHolder(createItemView(parent, R.layout.geoinfo_recent_visit_view));
      viewHolder.setOnItemClickListener(clickListener);
      return viewHolder;
    }

    @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
      // Every field shown comes from the story's latest feed and its source user.
      Feed feed = this.getItem(position).getLatestFeed();

      UserUtils.loadUserHeadshot(this.getContext(), feed.source.user, holder.icon);
      holder.uid.setText(feed.source.user.uid);

      String timeAgo = TimeUtils.timeAgo(feed.source.createdAt);
      // With followers, the line reads the count, the followers word and the time ago, separated
      // by three spaces, and only the count gets the spans; with zero followers, only the time ago
      // is shown.
      if (feed.source.user.stats.followers > 0) {
        String count = TextDecorator.formatCount(feed.source.user.stats.followers);
        CharSequence text = TextDecorator.applySpans(String.format("%s %s   %s", count, getString(R.string.followers), timeAgo)
            , this::buildStatsSpans
            , Collections.singletonList(count));

        holder.stats.setText(text);
      } else {
        holder.stats.setText(timeAgo);
      }

      // Hidden first so a reused holder that showed a business user does not keep the badge.
      holder.bizColorIcon.setVisibility(View.GONE);
      if (feed.source.user.isBiz) {
        holder.bizColorIcon.setVisibility(View.VISIBLE);
        holder.bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
        // The badge takes the user's own colour only when that user is the place's business; other
        // business users get their default colour.
        if (feed.source.user.equals(geoInfo.biz)) {
          holder.bizColorIcon.setColor(feed.source.user.getColor());
        } else {
          holder.bizColorIcon.setColor(feed.source.user.getDefaultColor());
        }
        holder.bizColorIcon.setAutoReverse(false);
      }
    }

    /**
     * Ignores its argument and returns a new list on each call, holding a text colour span and a
     * bold span.
     */
    private List buildStatsSpans(Object count) {
      List spans = Lists.newArrayList();
      spans.add(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_primary_dark)));
      spans.add(new StyleSpan(Typeface.BOLD));
      return spans;
    }
  }
}
