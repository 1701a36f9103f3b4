/*
 * Collects the three required user-cell views of a RecommendViewHolder into its views list, in id
 * order user1, user2, user3. It returns an unbinder that clears that list on its one permitted
 * unbind call.
 */
package com.talrato.moment.ui.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class ProfileAdapter$RecommendViewHolder$$ViewBinder<T extends ProfileAdapter.RecommendViewHolder>  implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    RecommendViewHolderUnbinder<T> unbinder = createUnbinder(target);
    // The order of the list fixes which cell is index 0, 1 and 2. The adapter pairs cell i with
    // recommends slot i, so the ids must stay in this order.
    target.views = Utils.listOf(
        (View) finder.findRequiredView(source, R.id.profile_user1, "field 'views'"), 
        (View) finder.findRequiredView(source, R.id.profile_user2, "field 'views'"), 
        (View) finder.findRequiredView(source, R.id.profile_user3, "field 'views'"));
    return unbinder;
  }

  protected RecommendViewHolderUnbinder<T> createUnbinder(T target) {
    return new RecommendViewHolderUnbinder<T>(target);
  }

  protected static class RecommendViewHolderUnbinder<T extends ProfileAdapter.RecommendViewHolder> implements Unbinder {
    private T target;

    protected RecommendViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so a repeated unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      target.views = null;
    }
  }
}
