/*
 * Looks up the place row's views inside the given item view and stores them in the holder's public
 * fields, and unbind sets those fields back to null. The icon lookup is optional, so a row layout
 * without that id leaves icon null, while a missing name, address or button view makes the lookup
 * throw.
 */
package com.talrato.moment.ui.biz;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ClaimedGeoinfoPickPage$PlaceViewHolder_ViewBinding implements Unbinder {
  private ClaimedGeoinfoPickPage.PlaceViewHolder target;

  public ClaimedGeoinfoPickPage$PlaceViewHolder_ViewBinding(ClaimedGeoinfoPickPage.PlaceViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findOptionalViewAsType(source, R.id.imageview, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview, "field 'name'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.textview_address, "field 'address'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ClaimedGeoinfoPickPage.PlaceViewHolder target = this.target;
    // Unbinding works once, because target is set to null here; a second call throws instead of
    // clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.address = null;
    target.button = null;
  }
}
