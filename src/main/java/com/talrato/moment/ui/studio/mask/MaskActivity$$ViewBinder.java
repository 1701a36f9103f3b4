/*
 * Binds MaskActivity's view fields on top of the parent binder's work. bind first lets the
 * superclass bind its own fields and obtain the unbinder. It then looks up each required view by
 * id and casts it to the field's type. If an id is missing from the layout, findRequiredView
 * reports an error naming the quoted field. The nested unbinder nulls these same fields after the
 * parent has cleared its own, so bind and clearViews must stay in step when a field is added or
 * removed.
 */
package com.talrato.moment.ui.studio.mask;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity$$ViewBinder;
import com.talrato.moment.widget.ProjectorView;

public class MaskActivity$$ViewBinder<T extends com.talrato.moment.ui.studio.mask.MaskActivity> extends LayerFragmentActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // This cast holds only while super.bind returns the object made by the createUnbinder override
    // below.
    MaskActivityUnbinder unbinder = (MaskActivityUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.help, "field 'mHelpView'");
    target.mHelpView = finder.castView(view, R.id.help, "field 'mHelpView'");
    view = finder.findRequiredView(source, R.id.projector_view, "field 'mProjectorView'");
    target.mProjectorView = finder.castView(view, R.id.projector_view, "field 'mProjectorView'");
    view = finder.findRequiredView(source, R.id.dashboard_container, "field 'mDashboardContainer'");
    // The two container fields are declared as plain View, so the found view is assigned without a
    // cast.
    target.mDashboardContainer = view;
    view = finder.findRequiredView(source, R.id.dashboard, "field 'mDashboard'");
    target.mDashboard = finder.castView(view, R.id.dashboard, "field 'mDashboard'");
    view = finder.findRequiredView(source, R.id.preview, "field 'mMaskPreview'");
    target.mMaskPreview = finder.castView(view, R.id.preview, "field 'mMaskPreview'");
    view = finder.findRequiredView(source, R.id.addBtn, "field 'drawBtn'");
    target.drawBtn = finder.castView(view, R.id.addBtn, "field 'drawBtn'");
    view = finder.findRequiredView(source, R.id.eraserBtn, "field 'eraserBtn'");
    target.eraserBtn = finder.castView(view, R.id.eraserBtn, "field 'eraserBtn'");
    view = finder.findRequiredView(source, R.id.snapshot_container, "field 'mSnapshotContainer'");
    target.mSnapshotContainer = view;
    view = finder.findRequiredView(source, R.id.snapshot, "field 'mSnapshotView'");
    target.mSnapshotView = finder.castView(view, R.id.snapshot, "field 'mSnapshotView'");
    view = finder.findRequiredView(source, R.id.refreshBtn, "field 'mRefreshBtn'");
    target.mRefreshBtn = finder.castView(view, R.id.refreshBtn, "field 'mRefreshBtn'");

    return unbinder;
  }

  /**
   * Returns the subclass unbinder so that clearViews below also clears this activity's fields when
   * unbinding.
   */
  @Override protected MaskActivityUnbinder<T> createUnbinder(T target) {
    return new MaskActivityUnbinder<>(target);
  }

  protected static class MaskActivityUnbinder<T extends com.talrato.moment.ui.studio.mask.MaskActivity>
      extends LayerFragmentActivity$$ViewBinder.BaseActivityUnbinder<T> {
    protected MaskActivityUnbinder(T target) {
      super(target);
    }

    /**
     * The parent's fields are cleared first, then each field bound here is set to null so the
     * activity keeps no references to views after unbinding.
     */
    @Override protected void clearViews(T target) {
      super.clearViews(target);
      target.mHelpView = null;
      target.mProjectorView = null;
      target.mDashboardContainer = null;
      target.mDashboard = null;
      target.mMaskPreview = null;
      target.drawBtn = null;
      target.eraserBtn = null;
      target.mSnapshotContainer = null;
      target.mSnapshotView = null;
      target.mRefreshBtn = null;
    }
  }
}
