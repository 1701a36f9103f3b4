/*
 * Binds a CandidateTargetAdapter.HeaderViewHolder's views from its item view through the matching
 * $$ViewBinder with Finder.VIEW, and keeps the returned Unbinder so that unbind can delegate to it
 * later.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CandidateTargetAdapter$HeaderViewHolder$$ViewBinder. */
public class CandidateTargetAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public CandidateTargetAdapter$HeaderViewHolder_ViewBinding(CandidateTargetAdapter.HeaderViewHolder target, View source) {
    unbinder = new CandidateTargetAdapter$HeaderViewHolder$$ViewBinder<CandidateTargetAdapter.HeaderViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
