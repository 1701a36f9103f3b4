/*
 * Connects TimeZoneFilter's container and name label fields to views found by id under a source
 * view, and clears them again on unbind. Utils.findRequiredViewAsType fails when an id is missing
 * or the view has the wrong type, so both views must exist in the bound layout.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TimeZoneFilter_ViewBinding implements Unbinder {
  private TimeZoneFilter target;

  public TimeZoneFilter_ViewBinding(TimeZoneFilter target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeZoneFilter target = this.target;
    // The target reference is cleared by the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.nameTextView = null;
  }
}
