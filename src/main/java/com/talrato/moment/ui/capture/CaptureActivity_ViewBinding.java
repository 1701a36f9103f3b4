/*
 * Sets CaptureActivity's mask field from the R.id.mask view under a source view and clears it on
 * unbind. Utils.findRequiredView fails when that id is missing from the layout.
 */
package com.talrato.moment.ui.capture;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    this.target = target;

    target.maskView = Utils.findRequiredView(source, R.id.mask, "field 'maskView'");
  }

  @Override
  public void unbind() {
    CaptureActivity target = this.target;
    // The first unbind clears the target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.maskView = null;
  }
}
