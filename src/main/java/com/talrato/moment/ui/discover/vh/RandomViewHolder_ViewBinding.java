/*
 * Finds rl_content in the holder's view as a RelativeLayout and stores it in container; unbind
 * clears that field.
 */
package com.talrato.moment.ui.discover.vh;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RandomViewHolder_ViewBinding implements Unbinder {
  private RandomViewHolder target;

  public RandomViewHolder_ViewBinding(RandomViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'container'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied and nulled first, so a second unbind throws instead of clearing again.
    RandomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
