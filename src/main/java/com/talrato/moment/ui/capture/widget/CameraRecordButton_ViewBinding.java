/*
 * Links CameraRecordButton to its inflated children for ButterKnife.bind. The constructor fills
 * the three fields by looking up each id in the source view, and unbind clears them.
 */
package com.talrato.moment.ui.capture.widget;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CameraRecordButton_ViewBinding implements Unbinder {
  private CameraRecordButton target;

  public CameraRecordButton_ViewBinding(CameraRecordButton target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.bg = Utils.findRequiredView(source, R.id.bg, "field 'bg'");
    target.indicator = Utils.findRequiredView(source, R.id.indicator, "field 'indicator'");
  }

  @Override
  public void unbind() {
    CameraRecordButton target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.bg = null;
    target.indicator = null;
  }
}
