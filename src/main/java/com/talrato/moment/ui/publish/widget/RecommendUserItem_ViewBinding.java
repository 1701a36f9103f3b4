/*
 * Connects RecommendUserItem's five view fields to views found by id under the source view, and
 * clears them again on unbind.
 */
package com.talrato.moment.ui.publish.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppImageButton;
import com.talrato.moment.widget.UserIconView;
import com.talrato.moment.widget.color.ColorIcon;

public class RecommendUserItem_ViewBinding implements Unbinder {
  private RecommendUserItem target;

  public RecommendUserItem_ViewBinding(RecommendUserItem target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, so the layout
    // must contain all five views.
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", UserIconView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.uid = Utils.findRequiredViewAsType(source, R.id.textview_uid, "field 'uid'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'action'", AppImageButton.class);
    target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
  }

  @Override
  public void unbind() {
    RecommendUserItem target = this.target;
    // A second unbind throws here; target is nulled before the fields, so this instance cannot
    // clear them twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIcon = null;
    target.name = null;
    target.uid = null;
    target.action = null;
    target.bizColorIcon = null;
  }
}
