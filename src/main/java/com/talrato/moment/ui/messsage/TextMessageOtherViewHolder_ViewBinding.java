/*
 * Binds the holder's name, icon and text views from the row view by id, checking each view's type,
 * and clears all three on unbind.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TextMessageOtherViewHolder_ViewBinding implements Unbinder {
  private TextMessageOtherViewHolder target;

  public TextMessageOtherViewHolder_ViewBinding(TextMessageOtherViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.textview_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    TextMessageOtherViewHolder target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.icon = null;
    target.text = null;
  }
}
