/*
 * Binds the filter's row container and header name label by id from the inflated layout, and nulls
 * both on unbind.
 */
package com.talrato.moment.ui.biz.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class CampaignDashboardFilter_ViewBinding implements Unbinder {
  private CampaignDashboardFilter target;

  public CampaignDashboardFilter_ViewBinding(CampaignDashboardFilter target, View source) {
    this.target = target;

    // Required lookups throw if either id is missing or holds another view type, so the expanded
    // filter layout must supply both.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignDashboardFilter target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.nameTextView = null;
  }
}
