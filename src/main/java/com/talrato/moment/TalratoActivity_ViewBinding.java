/*
 * Binds TalratoActivity's four view fields from the given root view and clears them again on
 * unbind. The constructor lets the superclass bind first; unbind nulls these fields before calling
 * super.unbind.
 */
package com.talrato.moment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.internal.Utils;

import com.talrato.moment.unity.UnityPlayerActivity_ViewBinding;

/**
 * View binding for TalratoActivity; the superclass binds the Unity player's views.
 */
public class TalratoActivity_ViewBinding extends UnityPlayerActivity_ViewBinding {
  private TalratoActivity target;

  public TalratoActivity_ViewBinding(TalratoActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws, with a message naming the field, if the view is missing or of
    // another type.
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'mContentFrame'", ViewGroup.class);
    target.mDebugText = Utils.findRequiredViewAsType(source, R.id.debug_text, "field 'mDebugText'", TextView.class);
    target.mClearDebugIcon = Utils.findRequiredViewAsType(source, R.id.clear_debug_icon, "field 'mClearDebugIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    TalratoActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.mContentFrame = null;
    target.mDebugText = null;
    target.mClearDebugIcon = null;

    super.unbind();
  }
}
