/*
 * Binds a CommentsPage's swipe container, reply list, warning view and input view by looking each
 * id up through the Finder, then casting and storing the view in the matching field. bind returns
 * an unbinder that later sets those same four fields back to null. All four lookups are required
 * ones, so the page's layout must already contain every id when bind runs.
 */
package com.talrato.moment.ui.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.UserInputView;
import com.talrato.moment.widget.WarningMessageView;

public class CommentsPage$$ViewBinder<T extends com.talrato.moment.ui.home.CommentsPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
    target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'");
    target.mWarningMessageView = finder.castView(view, R.id.warning_message_view, "field 'mWarningMessageView'");
    view = finder.findRequiredView(source, R.id.user_input, "field 'mUserInputView'");
    target.mUserInputView = finder.castView(view, R.id.user_input, "field 'mUserInputView'");
    return unbinder;
  }

  /**
   * This hook is protected, so a subclass can supply an unbinder that also clears fields of its
   * own.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<T>(target);
  }

  protected static class PageUnbinder<T extends com.talrato.moment.ui.home.CommentsPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings that were already cleared, so unbind works once and a second
      // call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    /**
     * This clears exactly the fields that bind sets; a field added to bind needs a matching line
     * here, or the page keeps holding that view after unbinding.
     */
    protected void unbindViews(T target) {
      target.mSwipeContainer = null;
      target.mListView = null;
      target.mWarningMessageView = null;
      target.mUserInputView = null;
    }
  }
}
