/*
 * Binds the rewards page's image and text views on construction and nulls both on unbind. Each
 * view must exist with the matching type, and a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.home.checkin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class WhatAreRewardsPage_ViewBinding implements Unbinder {

  private WhatAreRewardsPage target;

  public WhatAreRewardsPage_ViewBinding(WhatAreRewardsPage target, View source) {
    this.target = target;
    target.rewardQaImage = Utils.findRequiredViewAsType(source, R.id.reward_qa_image, "field 'rewardQaImage'", ImageView.class);
    target.rewardQaText = Utils.findRequiredViewAsType(source, R.id.reward_qa_text, "field 'rewardQaText'", TextView.class);
  }

  @Override public void unbind() {
    WhatAreRewardsPage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the next unbind fails fast.
    this.target = null;
    target.rewardQaImage = null;
    target.rewardQaText = null;
  }
}
