/*
 * Binds FindFriendsPage's tab layout and view pager and returns an unbinder that clears them. bind
 * finds each required view by id, casts it and stores it in the target's field. The unbinder holds
 * the target until unbind nulls those fields and drops its reference.
 */
package com.talrato.moment.ui.invite;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class FindFriendsPage$$ViewBinder<T extends FindFriendsPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    FindFriendsUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    return unbinder;
  }

  protected FindFriendsUnbinder<T> createUnbinder(T target) {
    return new FindFriendsUnbinder<T>(target);
  }

  protected static class FindFriendsUnbinder<T extends FindFriendsPage> implements Unbinder {
    private FindFriendsPage target;

    protected FindFriendsUnbinder(FindFriendsPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Calling unbind again finds a null target and throws, so each unbinder clears its bindings
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(FindFriendsPage target) {
      target.mTabLayout = null;
      target.mViewPager = null;
    }
  }
}
