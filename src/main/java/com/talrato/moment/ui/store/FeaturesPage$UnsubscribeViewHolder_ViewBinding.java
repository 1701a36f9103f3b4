/*
 * Adds the subscribed text to the shared row binding. The superclass constructor binds the common
 * views first, and unbind clears this field before delegating to the base unbind.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class FeaturesPage$UnsubscribeViewHolder_ViewBinding extends FeaturesPage$BaseViewHolder_ViewBinding {
  private FeaturesPage.UnsubscribeViewHolder target;

  public FeaturesPage$UnsubscribeViewHolder_ViewBinding(FeaturesPage.UnsubscribeViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.subscribed = Utils.findRequiredViewAsType(source, R.id.tv_subscribed, "field 'subscribed'", TextView.class);
  }

  @Override
  public void unbind() {
    FeaturesPage.UnsubscribeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribed = null;

    // Runs after this class's own check and clearing, so both levels of the binding are released
    // exactly once.
    super.unbind();
  }
}
