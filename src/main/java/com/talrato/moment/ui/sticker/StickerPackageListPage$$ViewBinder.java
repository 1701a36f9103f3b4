/*
 * Binds the two view fields of a StickerPackageListPage from a source view and returns an unbinder
 * that later sets both fields back to null. The swipe container is looked up as optional, so a
 * layout without it leaves mSwipeContainer null. The list view is required. The unbinder may run
 * only once: a second call finds its target cleared and throws.
 */
package com.talrato.moment.ui.sticker;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedSwipeRefreshLayout;

public class StickerPackageListPage$$ViewBinder<T extends StickerPackageListPage> implements ViewBinder<T> {
  public Unbinder bind(Finder finder, T target, Object source) {
    ListPageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A null description marks this view as optional, and the page checks mSwipeContainer for null
    // before each use.
    view = finder.findOptionalView(source, R.id.swipe_container, null);
    target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that also clears their own fields in
   * releaseViews.
   */
  protected ListPageUnbinder<T> createUnbinder(T target) {
    return new ListPageUnbinder<T>(target);
  }

  protected static class ListPageUnbinder<T extends StickerPackageListPage> implements Unbinder {
    private T target;

    protected ListPageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Clearing the target after releasing the views is what makes a second unbind call fail the
      // check above.
      this.target = null;
    }

    protected void releaseViews(T target) {
      target.mSwipeContainer = null;
      target.mListView = null;
    }
  }
}
