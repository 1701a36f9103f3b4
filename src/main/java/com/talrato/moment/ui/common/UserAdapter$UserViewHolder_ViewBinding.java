/*
 * Binds a UserAdapter.UserViewHolder's five row views from its item view: icon, name, uid, follow
 * button and biz color icon. unbind nulls them again. The target is kept only until the first
 * unbind, so binding and unbinding pair one to one, and a second unbind throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.common;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIcon;

public class UserAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private UserAdapter.UserViewHolder target;

  public UserAdapter$UserViewHolder_ViewBinding(UserAdapter.UserViewHolder target, View source) {
    this.target = target;

    // Each view must exist under its id and be of the given class. Otherwise
    // findRequiredViewAsType fails with a message naming the field, for example 'icon'.
    target.icon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'icon'", UserIconView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.uid = Utils.findRequiredViewAsType(source, R.id.textview_uid, "field 'uid'", TextView.class);
    // Bound as AppImageButton, the type that UserViewHolder.bind later shows or hides, selects and
    // tags for each user.
    target.action = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'action'", AppImageButton.class);
    target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
  }

  @Override
  public void unbind() {
    UserAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, so the holder cannot be unbound twice.
    this.target = null;

    target.icon = null;
    target.name = null;
    target.uid = null;
    target.action = null;
    target.bizColorIcon = null;
  }
}
