/*
 * Binds the three views that ContactsPage uses and returns an unbinder that clears them. For each
 * view, bind looks up the id with findRequiredView, casts it with castView and stores it in the
 * target's field. The unbinder holds the target until unbind, which nulls those same fields and
 * then drops its reference.
 */
package com.talrato.moment.ui.invite;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.WarningMessageView;

public class ContactsPage$$ViewBinder<T extends ContactsPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ContactsUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.button_show_dialog, "field 'mShowDialogButton'");
    target.mShowDialogButton = finder.castView(view, R.id.button_show_dialog, "field 'mShowDialogButton'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'");
    target.mWarningMessageView = finder.castView(view, R.id.warning_message_view, "field 'mWarningMessageView'");
    return unbinder;
  }

  protected ContactsUnbinder<T> createUnbinder(T target) {
    return new ContactsUnbinder<T>(target);
  }

  protected static class ContactsUnbinder<T extends ContactsPage> implements Unbinder {
    private ContactsPage target;

    protected ContactsUnbinder(ContactsPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds a null target and throws, so each unbinder can clear its
      // bindings only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Keep this in step with bind: each field that bind sets must be nulled here.
     */
    protected void clearViews(ContactsPage target) {
      target.mShowDialogButton = null;
      target.mListView = null;
      target.mWarningMessageView = null;
    }
  }
}
