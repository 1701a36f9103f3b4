/*
 * Binds a CandidateTargetAdapter.GroupViewHolder's views from its item view through the matching
 * $$ViewBinder with Finder.VIEW, and keeps that binder's Unbinder so unbind can hand the release
 * back to it.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CandidateTargetAdapter$GroupViewHolder$$ViewBinder. */
public class CandidateTargetAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public CandidateTargetAdapter$GroupViewHolder_ViewBinding(CandidateTargetAdapter.GroupViewHolder target, View source) {
    unbinder = new CandidateTargetAdapter$GroupViewHolder$$ViewBinder<CandidateTargetAdapter.GroupViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
