/*
 * Finds RecommendFriendsPage's swipe container, list view and warning message view in the source
 * by id, casts each to its field type and assigns it to the target. It returns an unbinder that
 * clears the same three fields. bind has to finish before the page uses any of these views.
 */
package com.talrato.moment.ui.invite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;
import com.talrato.moment.widget.WarningMessageView;

public class RecommendFriendsPage$$ViewBinder<T extends RecommendFriendsPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Built through createUnbinder so that a subclass can supply its own unbinder while keeping
    // these lookups.
    RecommendFriendsPageUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
    target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'");
    target.mWarningMessageView = finder.castView(view, R.id.warning_message_view, "field 'mWarningMessageView'");
    return viewBinding;
  }

  protected RecommendFriendsPageUnbinder<T> createUnbinder(T target) {
    return new RecommendFriendsPageUnbinder<>(target);
  }

  protected static class RecommendFriendsPageUnbinder<T extends RecommendFriendsPage> implements Unbinder {
    private T target;

    protected RecommendFriendsPageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Calling unbind twice throws. target is cleared after releaseViews, so the next call sees
      // null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      this.target = null;
    }

    protected void releaseViews(T target) {
      // Sets to null exactly the three fields that bind filled.
      target.mSwipeContainer = null;
      target.mListView = null;
      target.mWarningMessageView = null;
    }
  }
}
