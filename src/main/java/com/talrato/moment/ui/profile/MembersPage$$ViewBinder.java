/*
 * Wires MembersPage's swipe container and list view by finding each required view in the source,
 * casting it to the field's type and assigning it. The returned unbinder holds the page and, on
 * unbind, nulls both fields once.
 */
package com.talrato.moment.ui.profile;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;

// Generated code from Butter Knife. Do not modify!
public class MembersPage$$ViewBinder<T extends MembersPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before the fields are assigned and keeps the target so unbind can
    // clear them later.
    PageUnbinder<T> unbinder = createUnbinder(target);
    target.mSwipeContainer = finder.castView(finder.findRequiredView(source, R.id.members_page_swipe_container, "field 'mSwipeContainer'"), R.id.members_page_swipe_container, "field 'mSwipeContainer'");
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return an unbinder that releases further views.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<T>(target);
  }
  
  protected static class PageUnbinder<T extends MembersPage> implements Unbinder {
    private MembersPage target;
    protected PageUnbinder(MembersPage target) {
      this.target = target;
    }
    
    @Override public final void unbind() {
      // A second unbind call fails here because the first one cleared the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
    
    protected void releaseViews(MembersPage target) {
    target.mSwipeContainer = null;
    target.mListView = null;
    }
  }
}
