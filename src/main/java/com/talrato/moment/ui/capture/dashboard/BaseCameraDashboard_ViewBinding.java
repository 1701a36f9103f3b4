/*
 * Copies views from a source hierarchy into a BaseCameraDashboard's fields and clears them again
 * later. The constructor looks up each view by resource id. The findRequired calls throw if an id
 * is absent, or if a typed lookup finds a view of another class, and the message names the field.
 * unbind drops the held target first and then nulls every field, so a second call fails instead of
 * passing silently.
 */
package com.talrato.moment.ui.capture.dashboard;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.capture.widget.CameraRecordButton;
import com.talrato.moment.ui.capture.widget.CameraTextureView;
import com.talrato.moment.widget.color.MaskView;

public class BaseCameraDashboard_ViewBinding implements Unbinder {
  /**
   * Dashboard whose fields are filled; unbind sets it to null, and that null is what marks the
   * bindings as cleared.
   */
  private BaseCameraDashboard target;

  /**
   * source is the root searched for every id. The target's fields are written directly from this
   * class, so they cannot be private.
   */
  public BaseCameraDashboard_ViewBinding(BaseCameraDashboard target, View source) {
    this.target = target;

    target.dashboardLayout = Utils.findRequiredViewAsType(source, R.id.dashboard, "field 'dashboardLayout'", RelativeLayout.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", CameraTextureView.class);
    // actionBar and recordView are looked up without a type, so any View class is accepted for
    // them.
    target.actionBar = Utils.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.backButton = Utils.findRequiredViewAsType(source, R.id.button_back, "field 'backButton'", ImageButton.class);
    target.flashButton = Utils.findRequiredViewAsType(source, R.id.button_flash, "field 'flashButton'", ImageButton.class);
    target.flipButton = Utils.findRequiredViewAsType(source, R.id.button_flip, "field 'flipButton'", ImageButton.class);
    target.recordView = Utils.findRequiredView(source, R.id.record, "field 'recordView'");
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.button_record, "field 'recordButton'", CameraRecordButton.class);
    target.maskView = Utils.findRequiredViewAsType(source, R.id.mask_view, "field 'maskView'", MaskView.class);
    target.reciprocalButton = Utils.findRequiredViewAsType(source, R.id.button_reciprocal, "field 'reciprocalButton'", ImageButton.class);
    target.countDownTextView = Utils.findRequiredViewAsType(source, R.id.textview_countdown, "field 'countDownTextView'", TextView.class);
    target.nearbyUsersScrollLayout = Utils.findRequiredViewAsType(source, R.id.popin_users_scroll_layout, "field 'nearbyUsersScrollLayout'", HorizontalScrollView.class);
    target.nearbyUsersLayout = Utils.findRequiredViewAsType(source, R.id.popin_users_layout, "field 'nearbyUsersLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BaseCameraDashboard target = this.target;
    // A repeated unbind ends here, because the first call nulled target before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dashboardLayout = null;
    target.textureView = null;
    target.actionBar = null;
    target.backButton = null;
    target.flashButton = null;
    target.flipButton = null;
    target.recordView = null;
    target.recordButton = null;
    target.maskView = null;
    target.reciprocalButton = null;
    target.countDownTextView = null;
    target.nearbyUsersScrollLayout = null;
    target.nearbyUsersLayout = null;
  }
}
