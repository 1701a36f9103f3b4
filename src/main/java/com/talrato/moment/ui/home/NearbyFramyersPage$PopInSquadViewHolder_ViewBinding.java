/*
 * Binds the one extra view field of NearbyFramyersPage.PopInSquadViewHolder after the
 * UserViewHolder binding has run, and clears it before delegating unbind to the superclass. The
 * lookup is required and typed as ViewGroup, so the item layout must provide user_info_view as a
 * ViewGroup.
 */
package com.talrato.moment.ui.home;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.UserAdapter$UserViewHolder_ViewBinding;

public class NearbyFramyersPage$PopInSquadViewHolder_ViewBinding extends UserAdapter$UserViewHolder_ViewBinding {
  private NearbyFramyersPage.PopInSquadViewHolder target;

  public NearbyFramyersPage$PopInSquadViewHolder_ViewBinding(NearbyFramyersPage.PopInSquadViewHolder target,
          View source) {
    super(target, source);
    this.target = target;

    target.userInfoView = Utils.findRequiredViewAsType(source, R.id.user_info_view, "field 'userInfoView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    NearbyFramyersPage.PopInSquadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userInfoView = null;

    super.unbind();
  }
}
