/*
 * Binding for AccessoryAdapter.BaseViewHolder that looks up six required child views by id, casts
 * each to its declared type and assigns it to the holder field of the same name. unbind nulls
 * those six fields and may run only once; a second call throws IllegalStateException.
 */
package com.talrato.moment.ui.avatar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProgressWheel;

public class AccessoryAdapter$BaseViewHolder_ViewBinding implements Unbinder {
  private AccessoryAdapter.BaseViewHolder target;

  public AccessoryAdapter$BaseViewHolder_ViewBinding(AccessoryAdapter.BaseViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has a different type, so the accessory_item
    // layout must contain all six ids for both holder subclasses.
    target.icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'icon'", ImageView.class);
    target.newIcon = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'newIcon'", ImageView.class);
    target.selected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'selected'", ImageView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
    target.owned = Utils.findRequiredViewAsType(source, R.id.tv_owned, "field 'owned'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'price'", TextView.class);
  }

  @Override
  public void unbind() {
    AccessoryAdapter.BaseViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what turns a repeated unbind into the exception
    // above.
    this.target = null;

    target.icon = null;
    target.newIcon = null;
    target.selected = null;
    target.progressWheel = null;
    target.owned = null;
    target.price = null;
  }
}
