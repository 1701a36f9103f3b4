/*
 * Shows a user's following screen as two tabs, users then locations, and routes to the matching
 * search page. openFollowingPage checks the network, wraps the user and any places into arguments,
 * and starts the fragment. onCreate unwraps the user, which the action bar, tab titles and search
 * button then read. Both tab fragments share this fragment's arguments. The search button appears
 * only when UserUtils.isSelf accepts the user, and it forwards the user id plus any places.
 */
package com.talrato.moment.ui.profile.following;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabFragment;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class FollowingTabsFragment extends HapticTabFragment implements PostCubePresenter.ActionListener {

  public static final String TAG = "e";
  private User user;

  /**
   * Does nothing when the network check fails; a null places list leaves the places key absent,
   * which onSearchButtonClick checks before copying.
   */
  public static void openFollowingPage(LayerFragment fragment, User user, List<GeoInfo> places) {
    if (NetworkUtils.checkNetwork(fragment.getContext())) {
      Bundle args = new Bundle();
      args.putParcelable("data", Parcels.wrap(user));
      if (places != null) {
        ArrayList<Parcelable> geos = Lists.newArrayList();
        // Each GeoInfo is wrapped on its own because a bundle list needs Parcelable items.
        for (int i = 0; i < places.size(); i++) {
          geos.add(Parcels.wrap(places.get(i)));
        }
        args.putParcelableArrayList("places", geos);
      }
      fragment.startFragment(new FollowingTabsFragment(), args);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run before the later callbacks, since createTabs, onActionBarReady and
    // onSearchButtonClick all dereference user.
    user = Parcels.unwrap(getArguments().getParcelable("data"));
  }

  @Override
  public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);
    setScreenName("Profile_FollowingFramyers");
  }

  @Override
  public void onActionBarReady(HapticActionBar actionBar) {
    super.onActionBarReady(actionBar);
    actionBar.setTitle(R.string.following);
    if (UserUtils.isSelf(user)) {
      actionBar.setNextButtonBackground(R.drawable.search_icon_navi);
      actionBar.setOnNextButtonClickListener(this::onSearchButtonClick);
    }
  }

  // Opens the search page matching the selected tab
  private void onSearchButtonClick(View view) {
    // Tab 0 is the users tab, matching the order built in createTabs.
    LayerFragment page = viewPager.getCurrentItem() == 0 ? new FollowingFramyerSearchPage() : new FollowingLocationsSearchPage();
    Bundle args = new Bundle();
    args.putString("data", user.id);
    if (getArguments().containsKey("places")) {
      args.putParcelableArrayList("places", getArguments().getParcelableArrayList("places"));
    }
    startFragment(page, args);
  }

  @Override
  public TabPagerAdapter.TabItem[] createTabs() {
    // A count suffix is added only when positive, e.g. 5 followings gives the users label followed
    // by " (5)", while 0 shows the bare label; Locale.getDefault sets how digits are formatted.
    TabPagerAdapter.TabItem[] tabs = new TabPagerAdapter.TabItem[]{
      TabPagerAdapter.create(new FollowingUsersPage(), user.stats.followings > 0 ? String.format(Locale.getDefault(), "%s (%d)", getString(R.string.framyers), user.stats.followings) : getString(R.string.framyers)),
      TabPagerAdapter.create(new FollowingLocationsPage(), user.stats.collects > 0 ? String.format(Locale.getDefault(), "%s (%d)", getString(R.string.locations), user.stats.collects) : getString(R.string.locations))};
    for (TabPagerAdapter.TabItem tab : tabs) {
      // Each tab gets this fragment's argument bundle, so both see the user under data and any
      // places.
      tab.fragment.setArguments(getArguments());
    }
    return tabs;
  }

  @Override
  public void onAction(PostCubePresenter<?, ?> triggeringPresenter, String presenterTag, Bundle args) {
    Logger.debug(TAG, "onClosePresenter [" + this + "] " + presenterTag);
    // Only presenters tagged profile_following are dismissed back to this view; other tags are
    // just logged.
    if ("profile_following".equals(presenterTag)) {
      triggeringPresenter.dismissToView(FollowingTabsFragment.this, getView());
    }
  }
}
