/*
 * Binds a CandidateTargetAdapter.UserViewHolder's views from its item view through the matching
 * $$ViewBinder with Finder.VIEW, and holds the returned Unbinder so that unbind can delegate to
 * it.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CandidateTargetAdapter$UserViewHolder$$ViewBinder. */
public class CandidateTargetAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public CandidateTargetAdapter$UserViewHolder_ViewBinding(CandidateTargetAdapter.UserViewHolder target, View source) {
    unbinder = new CandidateTargetAdapter$UserViewHolder$$ViewBinder<CandidateTargetAdapter.UserViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
