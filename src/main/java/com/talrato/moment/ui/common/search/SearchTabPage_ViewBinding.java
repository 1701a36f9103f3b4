/*
 * Binds SearchTabPage's action bar, shared search view, tab layout and pager from its root view,
 * and clears them again on unbind. All four lookups are required, so a layout missing any id makes
 * binding fail. unbind drops the target first and throws if it is called again after the bindings
 * are cleared.
 */
package com.talrato.moment.ui.common.search;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.android.material.tabs.TabLayout;

public class SearchTabPage_ViewBinding implements Unbinder {
  private SearchTabPage target;

  public SearchTabPage_ViewBinding(SearchTabPage target, View source) {
    this.target = target;

    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'mActionBar'", HapticActionBar.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    SearchTabPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled after the target is dropped, so the page keeps no references to views
    // it no longer owns.
    target.mActionBar = null;
    target.mSearchView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
