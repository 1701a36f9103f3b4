/*
 * Fills the three view fields of AccountFastStartPage by id and clears them again through the
 * returned Unbinder. bind looks up each view as required, with a description naming the field for
 * the error raised when the view is absent, and casts it into the field. BindingUnbinder keeps the
 * target until unbind, which nulls the same three fields.
 */
package com.talrato.moment.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class AccountFastStartPage$$ViewBinder<T extends AccountFastStartPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup but is returned only when all three views were
    // found.
    BindingUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.button_signup, "field 'mSignupButton'");
    target.mSignupButton = finder.castView(view, R.id.button_signup, "field 'mSignupButton'");
    view = finder.findRequiredView(source, R.id.edittext_username, "field 'mNameEditText'");
    target.mNameEditText = finder.castView(view, R.id.edittext_username, "field 'mNameEditText'");
    view = finder.findRequiredView(source, R.id.textview_policy, "field 'mPolicyTextView'");
    target.mPolicyTextView = finder.castView(view, R.id.textview_policy, "field 'mPolicyTextView'");
    return unbinder;
  }

  /**
   * Overridable hook, so a subclass binder can supply an unbinder that releases more fields.
   */
  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<T>(target);
  }

  protected static class BindingUnbinder<T extends AccountFastStartPage> implements Unbinder {
    private T target;
    protected BindingUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag. It is nulled after the first unbind, so a second call
      // throws instead of touching the page again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.mSignupButton = null;
      target.mNameEditText = null;
      target.mPolicyTextView = null;
    }
  }
}
