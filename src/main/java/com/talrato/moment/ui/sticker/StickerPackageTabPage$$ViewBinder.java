/*
 * Binds the view pager and the tab layout of a StickerPackageTabPage, both of them required, and
 * returns an unbinder. Unbinding runs a chain: unbindPage calls unbindViews, which calls
 * releaseViews to set both fields to null. A subclass can override any of these three steps, but
 * unbind itself is final and throws if it is called a second time.
 */
package com.talrato.moment.ui.sticker;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class StickerPackageTabPage$$ViewBinder<T extends StickerPackageTabPage> implements ViewBinder<T> {
  public Unbinder bind(Finder finder, T target, Object source) {
    TabPageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Both views are required, so a layout that lacks either id fails here instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tablayout, "field 'mTabLayout'");
    return unbinder;
  }

  protected TabPageUnbinder<T> createUnbinder(T target) {
    return new TabPageUnbinder<T>(target);
  }

  public static class TabPageUnbinder<T extends StickerPackageTabPage> implements Unbinder {
    private T target;

    protected TabPageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindPage(target);
      // Clearing the target afterwards makes a repeated unbind fail the check above.
      this.target = null;
    }

    protected void releaseViews(T target) {
      target.mViewPager = null;
      target.mTabLayout = null;
    }

    // the older studio pages' binders clear their fields under these names, then the two above
    protected void unbindPage(T target) {
      unbindViews(target);
    }

    protected void unbindViews(T target) {
      releaseViews(target);
    }
  }
}
