/*
 * Binds the holder's single text view from the row view by id and clears it on unbind. A missing
 * or wrongly typed view fails at binding time, and unbinding a second time throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SystemMessageViewHolder_ViewBinding implements Unbinder {
  private SystemMessageViewHolder target;

  public SystemMessageViewHolder_ViewBinding(SystemMessageViewHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.textview, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
