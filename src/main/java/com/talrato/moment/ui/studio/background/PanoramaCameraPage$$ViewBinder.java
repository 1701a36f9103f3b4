/*
 * Binds the page's eight views from its inflated layout by id and returns an Unbinder that sets
 * them back to null. bind looks up each view as required and casts it to the field's type, except
 * mDisplayMask, which stays a plain View. The page calls ButterKnife.bind on the layout in
 * onCreateView. unbind works once: after releasing the views the unbinder drops its target, so a
 * second call throws IllegalStateException.
 */
package com.talrato.moment.ui.studio.background;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class PanoramaCameraPage$$ViewBinder<T extends PanoramaCameraPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first and keeps the target until unbind releases it.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field in the error raised when the id is not in the layout.
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.button_camera, "field 'mCameraButton'");
    target.mCameraButton = finder.castView(view, R.id.button_camera, "field 'mCameraButton'");
    view = finder.findRequiredView(source, R.id.aim_container, "field 'mAimContainer'");
    target.mAimContainer = finder.castView(view, R.id.aim_container, "field 'mAimContainer'");
    view = finder.findRequiredView(source, R.id.imageview_aim, "field 'mAimImageView'");
    target.mAimImageView = finder.castView(view, R.id.imageview_aim, "field 'mAimImageView'");
    view = finder.findRequiredView(source, R.id.imageview_direction, "field 'mDirectionImageView'");
    target.mDirectionImageView = finder.castView(view, R.id.imageview_direction, "field 'mDirectionImageView'");
    view = finder.findRequiredView(source, R.id.display_mask, "field 'mDisplayMask'");
    // No cast is needed because the field's type is View.
    target.mDisplayMask = view;
    view = finder.findRequiredView(source, R.id.textview_help, "field 'mHelpTextView'");
    target.mHelpTextView = finder.castView(view, R.id.textview_help, "field 'mHelpTextView'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return their own unbinder.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends PanoramaCameraPage> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Dropping the target makes any later unbind fail and releases the reference to the
      // fragment.
      target = null;
    }

    /**
     * Must clear the same fields bind assigns.
     */
    protected void releaseViews(T target) {
      target.mContainer = null;
      target.mListView = null;
      target.mCameraButton = null;
      target.mAimContainer = null;
      target.mAimImageView = null;
      target.mDirectionImageView = null;
      target.mDisplayMask = null;
      target.mHelpTextView = null;
    }
  }
}
