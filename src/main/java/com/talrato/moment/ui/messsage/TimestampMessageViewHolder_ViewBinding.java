/*
 * Butter Knife binding that fills the timestamp holder's text view from the row and clears it
 * again on unbind. The binding drops its own target reference first, so a second unbind call
 * throws.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TimestampMessageViewHolder_ViewBinding implements Unbinder {
  private TimestampMessageViewHolder target;

  public TimestampMessageViewHolder_ViewBinding(TimestampMessageViewHolder target, View source) {
    this.target = target;

    target.timestamp = Utils.findRequiredViewAsType(source, R.id.textview, "field 'timestamp'", TextView.class);
  }

  @Override
  public void unbind() {
    TimestampMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timestamp = null;
  }
}
