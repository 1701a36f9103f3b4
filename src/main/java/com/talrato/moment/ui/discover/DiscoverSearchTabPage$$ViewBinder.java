/*
 * Attaches the tab strip and view pager of a DiscoverSearchTabPage to its fields by resource id,
 * and returns an unbinder that clears them later. bind finds each required view through the Finder
 * and casts it to the field's type. The unbinder keeps the target until its single permitted
 * unbind call, which nulls both fields.
 */
package com.talrato.moment.ui.discover;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverSearchTabPage$$ViewBinder<T extends DiscoverSearchTabPage>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Unbinder unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    return unbinder;
  }

  /**
   * A subclass can override this to return an unbinder that also clears its own extra fields.
   */
  protected SearchTabUnbinder<T> createUnbinder(T target) {
    return new SearchTabUnbinder<>(target);
  }

  protected static class SearchTabUnbinder<T extends DiscoverSearchTabPage> implements Unbinder {
    private T target;

    protected SearchTabUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled at the end of unbind, so any repeated call lands here and throws.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }

      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.mTabLayout = null;
      target.mViewPager = null;
    }
  }
}
