/*
 * Binds MarketPage's view pager and tab layout fields to views looked up by id in the source, and
 * returns an unbinder that later sets both fields back to null. bind() creates the unbinder before
 * the lookups. unbind() works only once: the unbinder drops its page reference, so a second call
 * throws.
 */
package com.talrato.moment.ui.market;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MarketPage$$ViewBinder<T extends MarketPage> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'"), R.id.viewpager, "field 'mViewPager'");
    target.mTabLayout = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'"), R.id.tablayout, "field 'mTabLayout'");
    return unbinder;
  }

  /**
   * Protected so that a subclass can return its own unbinder, for example one whose unbindViews
   * clears more fields.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends MarketPage> implements Unbinder {
    private MarketPage page;

    protected PageUnbinder(MarketPage target) {
      this.page = target;
    }

    @Override public final void unbind() {
      if (page == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(page);
      page = null;
    }

    protected void unbindViews(MarketPage target) {
      target.mViewPager = null;
      target.mTabLayout = null;
    }
  }
}
