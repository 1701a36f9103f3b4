/*
 * Shows two tabbed sections on a profile, showrooms and visited places, by toggling two child
 * views inside showroomPlacesLayout. bind only records the adapter and user; setShowroomData
 * refills both lists, builds the tabs and both child views on its first call, then refreshes them
 * and picks the starting tab. The child views get the user held at creation time, so bind should
 * run before the first setShowroomData. The two find methods scan the rendered children of one
 * section for the item whose model equals a given object.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.VisitedPlace;
import com.talrato.moment.sdk.model.showroom.ShowroomInfo;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.ui.profile.showroom.view.ShowroomItem;
import com.talrato.moment.ui.profile.showroom.view.VisitedPlaceItem;
import com.talrato.moment.ui.profile.vh.sub.ShowroomItemView;
import com.talrato.moment.ui.profile.vh.sub.VisitedPlacesItemView;
import com.talrato.moment.widget.TabLayout;
import com.google.common.collect.Lists;

import java.util.List;

public class ShowroomPlacesViewHolder extends ProfileViewHolder<User> {

  @BindView(R.id.base_layout)
  public RelativeLayout baseLayout;

  @BindView(R.id.tab_layout)
  public TabLayout tabLayout;

  public ShowroomItemView showroomItemView;

  @BindView(R.id.showroom_places_layout)
  RelativeLayout showroomPlacesLayout;

  public VisitedPlacesItemView visitedPlacesItemView;

  private User user;

  private ProfileAdapter profileAdapter;

  /**
   * These list objects are never replaced: setShowroomData refills them in place, and the same
   * instances are handed to the child views when they are created.
   */
  private List<ShowroomInfo> showroomInfos = Lists.newArrayList();
  private List<VisitedPlace> visitedPlaces = Lists.newArrayList();

  public ShowroomPlacesViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
    super(adapter, parent, itemView);
  }


  @Override
  public void bind(ProfileAdapter adapter, User data) {
    super.bind(adapter, data);

    profileAdapter = adapter;
    user = data;
  }
  
  public void setShowroomData(List<ShowroomInfo> bizStories, List<VisitedPlace> visitedPlaces) {
    // An empty input leaves its list empty; a null argument throws from addAll.
    showroomInfos.clear();
    showroomInfos.addAll(bizStories);
    this.visitedPlaces.clear();
    this.visitedPlaces.addAll(visitedPlaces);

    List<String> titles = Lists.newArrayList();
    titles.add(getString(R.string.profile_showrooms));
    titles.add(getString(R.string.visited_places));

    // Tabs and child views are built only once; later calls skip this block and just refill and
    // refresh. The title order makes tab 0 showrooms and tab 1 visited places, which onTabSelected
    // relies on.
    if (showroomItemView == null || visitedPlacesItemView == null) {
      tabLayout.clearTabs();
      for (String title : titles) {
        tabLayout.addTab(title);
      }
      tabLayout.setOnTabSelectedListener((position) -> onTabSelected(position));

      showroomItemView = new ShowroomItemView((ProfilePage) getBasePage(), titles.get(0), user, showroomInfos);
      visitedPlacesItemView = new VisitedPlacesItemView((ProfilePage) getBasePage(), titles.get(1), user, this.visitedPlaces);
      // Clearing first leaves the container holding only the two new children.
      showroomPlacesLayout.removeAllViews();
      showroomPlacesLayout.addView(showroomItemView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      showroomPlacesLayout.addView(visitedPlacesItemView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    refreshItems();
    Logger.logDebug("[invalidate] showroomItemFragment.isEmpty(): " + showroomItemView.isEmpty());
    // With no showrooms the visited-places tab (1) is selected, the showroom view is GONE and the
    // visited view VISIBLE; otherwise tab 0 with the reverse. Visibility is also set directly here
    // to match the chosen tab.
    tabLayout.selectTab(showroomItemView.isEmpty() ? 1 : 0);
    showroomItemView.setVisibility(showroomItemView.isEmpty() ? View.GONE : View.VISIBLE);
    visitedPlacesItemView.setVisibility(showroomItemView.isEmpty() ? View.VISIBLE : View.GONE);
  }

  private void onTabSelected(int position) {
    // Any position other than 0 shows visited places.
    showroomItemView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    visitedPlacesItemView.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
  }

  public void refreshItems() {
    // Both child views must already exist, so calling this before the first setShowroomData throws
    // NullPointerException.
    showroomItemView.renderItems();
    visitedPlacesItemView.refreshItems();
  }

  public ShowroomItem findShowroomItem(Object data) {
    // Linear scan of the showroom view's children: non-ShowroomItem children are skipped, and a
    // match uses the item's ShowroomInfo equals with data as argument. Returns the first match, or
    // null when none matches or nothing is rendered.
    for (int i = 0; i < showroomItemView.itemLayout.getChildCount(); i++) {
      if (showroomItemView.itemLayout.getChildAt(i) != null && showroomItemView.itemLayout.getChildAt(i) instanceof ShowroomItem && ((ShowroomItem) showroomItemView.itemLayout.getChildAt(i)).getShowroomInfo().equals(data))
        return (ShowroomItem)showroomItemView.itemLayout.getChildAt(i);
    }
    return null;
  }

  public VisitedPlaceItem findVisitedPlaceItem(Object data) {
    // Same scan for the visited-places section, matching on each VisitedPlaceItem's VisitedPlace
    // and returning the first match or null.
    for (int i = 0; i < visitedPlacesItemView.itemLayout.getChildCount(); i++) {
      if (visitedPlacesItemView.itemLayout.getChildAt(i) != null && visitedPlacesItemView.itemLayout.getChildAt(i) instanceof VisitedPlaceItem && ((VisitedPlaceItem) visitedPlacesItemView.itemLayout.getChildAt(i)).getVisitedPlace().equals(data))
        return (VisitedPlaceItem)visitedPlacesItemView.itemLayout.getChildAt(i);
    }
    return null;
  }
}
