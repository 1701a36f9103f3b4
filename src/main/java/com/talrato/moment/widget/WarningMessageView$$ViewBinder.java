/*
 * Binds the message TextView and Button of a WarningMessageView from its layout and returns an
 * Unbinder that clears them. Both lookups are required and cast to the declared field types. The
 * Unbinder keeps the target until its single allowed unbind call, which nulls both fields and then
 * forgets the target.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class WarningMessageView$$ViewBinder<T extends WarningMessageView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    WarningMessageViewUnbinder<T> unbinder = createUnbinder(target);
    target.mMessageTextView = finder.castView(finder.<View>findRequiredView(source, R.id.message_textview, "field 'mMessageTextView'"), R.id.message_textview, "field 'mMessageTextView'");
    target.mMessageButton = finder.castView(finder.<View>findRequiredView(source, R.id.message_button, "field 'mMessageButton'"), R.id.message_button, "field 'mMessageButton'");
    return unbinder;
  }

  /**
   * Protected hook so a subclass binder can supply its own unbinder while bind stays unchanged.
   */
  protected WarningMessageViewUnbinder<T> createUnbinder(T target) {
    return new WarningMessageViewUnbinder<>(target);
  }

  protected static class WarningMessageViewUnbinder<T extends WarningMessageView> implements Unbinder {
    private T target;

    protected WarningMessageViewUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so calling unbind again throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Must clear the same two fields that bind assigns.
     */
    protected void unbindViews(T target) {
      target.mMessageTextView = null;
      target.mMessageButton = null;
    }
  }
}
