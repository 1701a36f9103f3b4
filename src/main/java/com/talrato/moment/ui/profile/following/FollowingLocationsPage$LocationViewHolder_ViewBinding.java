/*
 * Binds the seven views of a location row into a LocationViewHolder's fields by resource id in the
 * constructor, and nulls them again in unbind. A binding can be cleared only once.
 */
package com.talrato.moment.ui.profile.following;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class FollowingLocationsPage$LocationViewHolder_ViewBinding implements Unbinder {
  /**
   * A null value marks the bindings as already cleared.
   */
  private FollowingLocationsPage.LocationViewHolder target;

  public FollowingLocationsPage$LocationViewHolder_ViewBinding(FollowingLocationsPage.LocationViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type. The quoted field name is used
    // in that error message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.textview_address, "field 'address'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.textview_distance, "field 'distance'", TextView.class);
    target.popinIcon = Utils.findRequiredViewAsType(source, R.id.icon_popin, "field 'popinIcon'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.imageview_badge, "field 'badge'", ImageView.class);
    target.collected = Utils.findRequiredViewAsType(source, R.id.imageview_collected, "field 'collected'", ImageView.class);
  }

  @Override
  public void unbind() {
    FollowingLocationsPage.LocationViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so any later unbind fails fast.
    this.target = null;

    target.icon = null;
    target.name = null;
    target.address = null;
    target.distance = null;
    target.popinIcon = null;
    target.badge = null;
    target.collected = null;
  }
}
