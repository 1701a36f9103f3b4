/*
 * Binds the page's swipe container and RecyclerView from its root view into the fragment's fields,
 * and clears them on unbind. Each lookup throws if the id is missing or the view has another
 * class. A second unbind call throws.
 */
package com.talrato.moment.ui.biz.campaign.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class CampaignListPage_ViewBinding implements Unbinder {
  private CampaignListPage target;

  public CampaignListPage_ViewBinding(CampaignListPage target, View source) {
    this.target = target;

    // The swipe container must be an AppSwipeRefreshLayout, since the page calls its loading
    // methods.
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CampaignListPage target = this.target;
    // target is set to null before the fields are cleared, so a repeated call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeContainer = null;
    target.listView = null;
  }
}
