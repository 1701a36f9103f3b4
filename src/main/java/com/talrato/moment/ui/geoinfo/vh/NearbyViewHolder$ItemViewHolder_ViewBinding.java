/*
 * Fills the thumbnail, badge and name fields of a nearby item holder from its item view, failing
 * if any view is missing or mistyped, and nulls them once on unbind.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class NearbyViewHolder$ItemViewHolder_ViewBinding implements Unbinder {
  private NearbyViewHolder.ItemViewHolder target;

  public NearbyViewHolder$ItemViewHolder_ViewBinding(NearbyViewHolder.ItemViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'thumbnail'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.imageview_badge, "field 'badge'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    NearbyViewHolder.ItemViewHolder target = this.target;
    // A second unbind call throws here because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.badge = null;
    target.name = null;
  }
}
