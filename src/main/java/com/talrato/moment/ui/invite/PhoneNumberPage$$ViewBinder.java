/*
 * Looks up the five views named by PhoneNumberPage's @BindView fields in the given source and
 * stores each one in the matching field of the target. It returns an Unbinder that later sets
 * those same fields back to null. bind must run before the page touches any of these fields. The
 * returned unbinder keeps the target until its single unbind call.
 */
package com.talrato.moment.ui.invite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AdaptedButton;
import com.talrato.moment.widget.AdaptedEditText;
import com.talrato.moment.widget.AdaptedTextView;

public class PhoneNumberPage$$ViewBinder<T extends PhoneNumberPage> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder comes from the overridable createUnbinder, so a subclass can return its own
    // unbinder type and still reuse this lookup order.
    PhoneNumberPageUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    // findRequiredView fails for any missing id and reports the quoted field description. mWindow
    // is a plain View, so unlike the other fields it needs no castView.
    view = finder.findRequiredView(source, R.id.dialog_window, "field 'mWindow'");
    target.mWindow = view;
    view = finder.findRequiredView(source, R.id.dialog_textview_country_code, "field 'mCountryCodeTextView'");
    target.mCountryCodeTextView = finder.castView(view, R.id.dialog_textview_country_code, "field 'mCountryCodeTextView'");
    view = finder.findRequiredView(source, R.id.dialog_edittext_phone_number, "field 'mPhoneNumberEditText'");
    target.mPhoneNumberEditText = finder.castView(view, R.id.dialog_edittext_phone_number, "field 'mPhoneNumberEditText'");
    view = finder.findRequiredView(source, R.id.dialog_button_cancel, "field 'mCancelButton'");
    target.mCancelButton = finder.castView(view, R.id.dialog_button_cancel, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.dialog_button_ok, "field 'mOkButton'");
    target.mOkButton = finder.castView(view, R.id.dialog_button_ok, "field 'mOkButton'");
    return viewBinding;
  }

  protected PhoneNumberPageUnbinder<T> createUnbinder(T target) {
    return new PhoneNumberPageUnbinder<>(target);
  }

  protected static class PhoneNumberPageUnbinder<T extends PhoneNumberPage> implements Unbinder {
    private T target;

    protected PhoneNumberPageUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws instead of doing nothing. target is set to null after releaseViews,
      // and that is what makes this check work.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      this.target = null;
    }

    protected void releaseViews(T target) {
      // Clears exactly the fields that bind assigned, so the page holds no view references after
      // unbind.
      target.mWindow = null;
      target.mCountryCodeTextView = null;
      target.mPhoneNumberEditText = null;
      target.mCancelButton = null;
      target.mOkButton = null;
    }
  }
}
