/*
 * Connects the icon, uid, stats and bizColorIcon fields of RecentVisitsViewHolder.ItemViewHolder
 * to the views of one recent-visit item, and nulls them on unbind.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;

public class RecentVisitsViewHolder$ItemViewHolder_ViewBinding implements Unbinder {
  private RecentVisitsViewHolder.ItemViewHolder target;

  public RecentVisitsViewHolder$ItemViewHolder_ViewBinding(RecentVisitsViewHolder.ItemViewHolder target, View view) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, with the field name in its
    // message.
    target.icon = Utils.findRequiredViewAsType(view, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.uid = Utils.findRequiredViewAsType(view, R.id.textview_uid, "field 'uid'", TextView.class);
    target.stats = Utils.findRequiredViewAsType(view, R.id.textview_stats, "field 'stats'", TextView.class);
    target.bizColorIcon = Utils.findRequiredViewAsType(view, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
  }

  @Override public void unbind() {
    RecentVisitsViewHolder.ItemViewHolder target = this.target;
    // Calling unbind twice throws, since the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.uid = null;
    target.stats = null;
    target.bizColorIcon = null;
  }
}
