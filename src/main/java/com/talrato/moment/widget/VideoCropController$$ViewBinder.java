/*
 * Fills the six view fields of a VideoCropController from its inflated layout and returns an
 * Unbinder that clears those same fields. Every lookup goes through findRequiredView, so each id
 * must be present in the source view tree. The Unbinder keeps the target only until unbind runs.
 * It nulls the fields, then drops the target, so each binding can be released once.
 */
package com.talrato.moment.widget;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class VideoCropController$$ViewBinder<T extends VideoCropController> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    VideoCropControllerUnbinder<T> unbinder = createUnbinder(target);
    // The list is the only field passed through castView, because mListView is declared as a
    // RecyclerView while the other five fields are plain Views.
    target.mListView = finder.castView(finder.<View>findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    target.mCeilView = finder.findRequiredView(source, R.id.vbg_crop_ceil, "field 'mCeilView'");
    target.mFloorView = finder.findRequiredView(source, R.id.vbg_crop_floor, "field 'mFloorView'");
    target.mStartView = finder.findRequiredView(source, R.id.vbg_crop_start, "field 'mStartView'");
    target.mEndView = finder.findRequiredView(source, R.id.vbg_crop_end, "field 'mEndView'");
    target.mIndicatorView = finder.findRequiredView(source, R.id.vbg_indicator, "field 'mIndicatorView'");
    return unbinder;
  }

  /**
   * Protected hook: a subclass binder can return its own unbinder subclass here and bind stays
   * unchanged.
   */
  protected VideoCropControllerUnbinder<T> createUnbinder(T target) {
    return new VideoCropControllerUnbinder<>(target);
  }

  protected static class VideoCropControllerUnbinder<T extends VideoCropController> implements Unbinder {
    private T target;

    protected VideoCropControllerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled at the end of the first unbind, so a second call fails here instead of
      // touching the view again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Must clear exactly the fields that bind assigns; a field added to bind but not here would
     * keep its view after unbinding.
     */
    protected void unbindViews(T target) {
      target.mListView = null;
      target.mCeilView = null;
      target.mFloorView = null;
      target.mStartView = null;
      target.mEndView = null;
      target.mIndicatorView = null;
    }
  }
}
