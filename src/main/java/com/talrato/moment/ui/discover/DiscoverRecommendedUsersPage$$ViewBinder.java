/*
 * Attaches the two views of a DiscoverRecommendedUsersPage to its fields by resource id, and
 * returns an unbinder that clears them later. bind finds each required view through the Finder and
 * casts it to the field's type. createUnbinder lets a subclass supply its own unbinder. That
 * unbinder keeps the target until unbind, which nulls both fields and then drops the target.
 */
package com.talrato.moment.ui.discover;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;

public class DiscoverRecommendedUsersPage$$ViewBinder<T extends DiscoverRecommendedUsersPage>
    implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    // The quoted field description is passed to the Finder so that a missing or mistyped view can
    // be reported against the field it was meant for.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
    target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    return unbinder;
  }

  /**
   * A subclass can override this to return an unbinder that also clears its own extra fields.
   */
  protected RecommendedUsersUnbinder<T> createUnbinder(T target) {
    return new RecommendedUsersUnbinder<>(target);
  }

  protected static class RecommendedUsersUnbinder<T extends DiscoverRecommendedUsersPage> implements Unbinder {
    private T target;

    protected RecommendedUsersUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is set to null after the first unbind, so a second call fails here instead of
      // silently clearing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      target.mSwipeContainer = null;
      target.mListView = null;
    }
  }
}
