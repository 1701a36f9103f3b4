/*
 * Binds the three views used by VideoCropPage into its fields by resource id and returns an
 * unbinder that later nulls them. findRequiredView fails when an id is missing from the layout,
 * and castView checks the view type. createUnbinder lets a subclass supply its own unbinder. The
 * unbinder holds the page until unbind, and a second unbind throws because the target is cleared
 * after the first.
 */
package com.talrato.moment.ui.studio.background;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.TextureVideoView;
import com.talrato.moment.widget.VideoCropController;

public class VideoCropPage$$ViewBinder<T extends VideoCropPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    target.mVideoController = (VideoCropController) finder.castView((View) finder.findRequiredView(source, R.id.video_crop_controller, "field 'mVideoController'"), R.id.video_crop_controller, "field 'mVideoController'");
    target.mPreview = ((TextureVideoView) finder.castView((View) finder.findRequiredView(source, R.id.background_reframe_preview, "field 'mPreview'"), R.id.background_reframe_preview, "field 'mPreview'"));
    target.mVolumnBtn = ((CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.background_volumn_check, "field 'mVolumnBtn'"), R.id.background_volumn_check, "field 'mVolumnBtn'"));
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends VideoCropPage> implements Unbinder {
    private VideoCropPage target;

    protected PageUnbinder(VideoCropPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a second call fails rather than silently doing
      // nothing.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(this.target);
      this.target = null;
    }

    /**
     * Subclasses that bind more views can override this to clear them too.
     */
    protected void clearViews(VideoCropPage target) {
      target.mVideoController = null;
      target.mPreview = null;
      target.mVolumnBtn = null;
    }
  }
}
