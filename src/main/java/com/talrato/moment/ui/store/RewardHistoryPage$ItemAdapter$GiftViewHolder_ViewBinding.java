/*
 * Binds the icon image of a gift row on top of the description and timestamp bound by the parent
 * binding. Unbind clears in reverse order: this class's field first, then the parent's fields.
 */
package com.talrato.moment.ui.store;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.talrato.moment.R;

public class RewardHistoryPage$ItemAdapter$GiftViewHolder_ViewBinding extends RewardHistoryPage$ItemAdapter$ViewHolder_ViewBinding {
  private RewardHistoryPage.ItemAdapter.GiftViewHolder target;

  public RewardHistoryPage$ItemAdapter$GiftViewHolder_ViewBinding(RewardHistoryPage.ItemAdapter.GiftViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the row layout has no iv_icon view, or if that view is not an
    // ImageView.
    target.icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    RewardHistoryPage.ItemAdapter.GiftViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;

    super.unbind();
  }
}
