/*
 * Binds the tab strip and the pager of a PanoramaGalleryPage from a source view, and returns an
 * unbinder that later clears them. bind looks up each required id through the Finder, casts the
 * view to the field's type and stores it on the target. The unbinder keeps the target so that
 * unbind can null the same two fields once.
 */
package com.talrato.moment.ui.studio.background;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class PanoramaGalleryPage$$ViewBinder<T extends PanoramaGalleryPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any field is set, so it already holds the target while the
    // views are looked up.
    com.talrato.moment.ui.studio.background.PanoramaGalleryPage$$ViewBinder.PanoramaGalleryPage$$Unbinder<T> unbinder = createUnbinder(target);
    target.mTabLayout = finder.castView(finder.findRequiredView(source, R.id.tablayout, "field 'mTabLayout'"), R.id.tablayout, "field 'mTabLayout'");
    target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'"), R.id.viewpager, "field 'mViewPager'");
    return unbinder;
  }

  protected com.talrato.moment.ui.studio.background.PanoramaGalleryPage$$ViewBinder.PanoramaGalleryPage$$Unbinder<T> createUnbinder(T target) {
    return new com.talrato.moment.ui.studio.background.PanoramaGalleryPage$$ViewBinder.PanoramaGalleryPage$$Unbinder<>(target);
  }

  protected static class PanoramaGalleryPage$$Unbinder<T extends PanoramaGalleryPage> implements Unbinder {
    private PanoramaGalleryPage target;

    protected PanoramaGalleryPage$$Unbinder(PanoramaGalleryPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind call drops the target, so a second call on the same unbinder throws here
      // instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(PanoramaGalleryPage target) {
      target.mTabLayout = null;
      target.mViewPager = null;
    }
  }
}
