/*
 * Binds the filter header's single TextView to FilterViewHolder.name, and nulls it again on the
 * first unbind call.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CampaignListPage$FilterViewHolder_ViewBinding implements Unbinder {
  private CampaignListPage.FilterViewHolder target;

  public CampaignListPage$FilterViewHolder_ViewBinding(CampaignListPage.FilterViewHolder target,
      View source) {
    this.target = target;

    // The header layout uses the generic textview id for its label.
    target.name = Utils.findRequiredViewAsType(source, R.id.textview, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignListPage.FilterViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
