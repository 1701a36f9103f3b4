/*
 * Binds the icon, name, address and selection-mark views of one place row into a
 * LocationViewHolder, and sets them back to null on unbind; a second unbind throws because target
 * is already cleared.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PlacePickerActivity$LocationViewHolder_ViewBinding implements Unbinder {
  private PlacePickerActivity.LocationViewHolder target;

  public PlacePickerActivity$LocationViewHolder_ViewBinding(PlacePickerActivity.LocationViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a view of another class.
    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview_location_name, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.textview_location_address, "field 'address'", TextView.class);
    target.selected = Utils.findRequiredViewAsType(source, R.id.imageview_selected, "field 'selected'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlacePickerActivity.LocationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.icon = null;
    target.name = null;
    target.address = null;
    target.selected = null;
  }
}
