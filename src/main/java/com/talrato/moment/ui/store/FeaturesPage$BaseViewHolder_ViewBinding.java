/*
 * Looks up the four shared views of a feature row by id in the given root view and stores them on
 * the holder's fields, then clears those fields again on unbind. Each findRequiredViewAsType call
 * fails, naming the quoted field, when the id is missing or the view has another type.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class FeaturesPage$BaseViewHolder_ViewBinding implements Unbinder {
  private FeaturesPage.BaseViewHolder target;

  public FeaturesPage$BaseViewHolder_ViewBinding(FeaturesPage.BaseViewHolder target, View source) {
    this.target = target;

    target.pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'pic'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'description'", TextView.class);
    target.expiringOn = Utils.findRequiredViewAsType(source, R.id.tv_expiring_on, "field 'expiringOn'", TextView.class);
  }

  @Override
  public void unbind() {
    FeaturesPage.BaseViewHolder target = this.target;
    // A second call finds the target already nulled and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pic = null;
    target.title = null;
    target.description = null;
    target.expiringOn = null;
  }
}
