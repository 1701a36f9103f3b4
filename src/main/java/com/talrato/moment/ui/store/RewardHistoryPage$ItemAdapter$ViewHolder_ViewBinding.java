/*
 * Finds the description and timestamp text views that every reward history row shares and stores
 * them in the holder. The gift and points bindings extend this class and call its constructor and
 * its unbind.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RewardHistoryPage$ItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RewardHistoryPage.ItemAdapter.ViewHolder target;

  public RewardHistoryPage$ItemAdapter$ViewHolder_ViewBinding(RewardHistoryPage.ItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view is not a TextView.
    target.description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'description'", TextView.class);
    target.timestamp = Utils.findRequiredViewAsType(source, R.id.tv_timestamp, "field 'timestamp'", TextView.class);
  }

  @Override
  public void unbind() {
    RewardHistoryPage.ItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
    target.timestamp = null;
  }
}
