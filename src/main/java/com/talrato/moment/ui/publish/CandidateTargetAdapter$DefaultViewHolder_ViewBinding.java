/*
 * Binds a CandidateTargetAdapter.DefaultViewHolder's views from its item view by delegating to the
 * matching $$ViewBinder with Finder.VIEW, and keeps the returned Unbinder so unbind can release
 * the bindings.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/** Found by ButterKnife 8.8.1's bind(); binds through the older-generation CandidateTargetAdapter$DefaultViewHolder$$ViewBinder. */
public class CandidateTargetAdapter$DefaultViewHolder_ViewBinding implements Unbinder {
  private final Unbinder unbinder;

  public CandidateTargetAdapter$DefaultViewHolder_ViewBinding(CandidateTargetAdapter.DefaultViewHolder target, View source) {
    unbinder = new CandidateTargetAdapter$DefaultViewHolder$$ViewBinder<CandidateTargetAdapter.DefaultViewHolder>().bind(Finder.VIEW, target, source);
  }

  @Override
  public void unbind() {
    unbinder.unbind();
  }
}
