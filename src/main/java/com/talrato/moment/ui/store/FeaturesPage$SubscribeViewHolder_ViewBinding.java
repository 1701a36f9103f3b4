/*
 * Adds the cost text and subscribe button to the shared row binding. The superclass constructor
 * binds the shared views first, then this constructor binds its own two, and unbind clears its own
 * fields before handing off to the base unbind.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class FeaturesPage$SubscribeViewHolder_ViewBinding extends FeaturesPage$BaseViewHolder_ViewBinding {
  private FeaturesPage.SubscribeViewHolder target;

  public FeaturesPage$SubscribeViewHolder_ViewBinding(FeaturesPage.SubscribeViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.cost = Utils.findRequiredViewAsType(source, R.id.tv_cost, "field 'cost'", TextView.class);
    target.subscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'subscribe'", Button.class);
  }

  @Override
  public void unbind() {
    FeaturesPage.SubscribeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cost = null;
    target.subscribe = null;

    // Called last so the base binding's own null check and clearing of the shared views still run
    // after these fields are cleared.
    super.unbind();
  }
}
