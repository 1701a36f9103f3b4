/*
 * Adds the points text view to the row bindings shared through the parent binding. Unbind nulls
 * points, then delegates so that description and timestamp are cleared too.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RewardHistoryPage$ItemAdapter$PointsViewHolder_ViewBinding extends RewardHistoryPage$ItemAdapter$ViewHolder_ViewBinding {
  private RewardHistoryPage.ItemAdapter.PointsViewHolder target;

  public RewardHistoryPage$ItemAdapter$PointsViewHolder_ViewBinding(RewardHistoryPage.ItemAdapter.PointsViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.points = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'points'", TextView.class);
  }

  @Override
  public void unbind() {
    RewardHistoryPage.ItemAdapter.PointsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes a second unbind call throw instead of clearing the fields
    // twice.
    this.target = null;

    target.points = null;

    super.unbind();
  }
}
