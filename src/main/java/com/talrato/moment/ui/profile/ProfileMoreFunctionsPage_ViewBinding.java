/*
 * Connects the five @BindView views of ProfileMoreFunctionsPage to their ids in the inflated
 * layout, and unbind sets them back to null.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class ProfileMoreFunctionsPage_ViewBinding implements Unbinder {
  private ProfileMoreFunctionsPage target;

  public ProfileMoreFunctionsPage_ViewBinding(ProfileMoreFunctionsPage target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing or the view is
    // not a ViewGroup.
    target.addFriendsView = Utils.findRequiredViewAsType(source, R.id.view_add_friends, "field 'addFriendsView'", ViewGroup.class);
    target.savedCollectionsView = Utils.findRequiredViewAsType(source, R.id.view_saved_collections, "field 'savedCollectionsView'", ViewGroup.class);
    target.purchasePointsView = Utils.findRequiredViewAsType(source, R.id.view_purchase_points, "field 'purchasePointsView'", ViewGroup.class);
    target.insightView = Utils.findRequiredViewAsType(source, R.id.view_insight, "field 'insightView'", ViewGroup.class);
    target.settingsView = Utils.findRequiredViewAsType(source, R.id.view_settings, "field 'settingsView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ProfileMoreFunctionsPage target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the page's references to the layout's views.
    target.addFriendsView = null;
    target.savedCollectionsView = null;
    target.purchasePointsView = null;
    target.insightView = null;
    target.settingsView = null;
  }
}
