/*
 * Binds RollingTextView's two TextView fields to children of source by id, and fails if either
 * view is missing or has the wrong type. unbind clears the fields and may succeed only once.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RollingTextView_ViewBinding implements Unbinder {
  private RollingTextView target;

  public RollingTextView_ViewBinding(RollingTextView target, View source) {
    this.target = target;

    target.mValue = Utils.findRequiredViewAsType(source, R.id.rolling_textview_value, "field 'mValue'", TextView.class);
    target.mNewValue = Utils.findRequiredViewAsType(source, R.id.rolling_textview_new, "field 'mNewValue'", TextView.class);
  }

  @Override
  public void unbind() {
    RollingTextView target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mValue = null;
    target.mNewValue = null;
  }
}
