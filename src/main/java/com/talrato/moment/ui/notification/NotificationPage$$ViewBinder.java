/*
 * Binds the notification page's swipe container, list and warning view to its fields, and clears
 * them on unbind. bind looks each view up by id through the Finder, casts it into the field and
 * returns an unbinder holding the page. unbind nulls all three fields and then the target, so a
 * second call throws.
 */
package com.talrato.moment.ui.notification;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.WarningMessageView;

public class NotificationPage$$ViewBinder<T extends NotificationPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created through createUnbinder so a subclass can return its own unbinder
    // type.
    PageUnbinder<T> unbinder = createUnbinder(target);
    target.mSwipeContainer = finder.castView(finder.findRequiredView(source, R.id.notification_page_swipe_container, "field 'mSwipeContainer'"), R.id.notification_page_swipe_container, "field 'mSwipeContainer'");
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.notification_page_listview, "field 'mListView'"), R.id.notification_page_listview, "field 'mListView'");
    target.mWarningMessageView = finder.castView(finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'"), R.id.warning_message_view, "field 'mWarningMessageView'");
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends NotificationPage> implements Unbinder {
    private T target;

    protected PageUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target becomes null after the first unbind, which makes a repeated call fail here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Must clear the same three fields that bind assigns.
     */
    protected void unbindViews(T target) {
      target.mSwipeContainer = null;

      target.mListView = null;

      target.mWarningMessageView = null;
    }
  }
}
