/*
 * Binds the icon, name, timestamp and location icon of one recent-place item into a
 * RecentFramysViewHolder.ItemViewHolder by id in the constructor, and nulls them in unbind. A
 * missing id or wrong widget class makes the constructor throw, and calling unbind a second time
 * throws IllegalStateException because target is already null.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.color.ColorIcon;

public class RecentFramysViewHolder$ItemViewHolder_ViewBinding implements Unbinder {
  private RecentFramysViewHolder.ItemViewHolder target;

  public RecentFramysViewHolder$ItemViewHolder_ViewBinding(
      RecentFramysViewHolder.ItemViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.textview_timestamp, "field 'timestamp'", TextView.class);
    // poiIcon is cast to ColorIcon because the item binding calls its image and colour setters.
    target.poiIcon = Utils.findRequiredViewAsType(source, R.id.poi_icon, "field 'poiIcon'", ColorIcon.class);
  }

  @Override
  public void unbind() {
    RecentFramysViewHolder.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.timestamp = null;
    target.poiIcon = null;
  }
}
