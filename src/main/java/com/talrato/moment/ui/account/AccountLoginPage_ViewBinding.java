/*
 * Wires an AccountLoginPage to its inflated layout with ButterKnife. The constructor looks up each
 * required view by id, stores the input layouts, edit texts and text views in the page's fields,
 * and attaches debounced click listeners that call onLogin, onConnectFacebook, onConnectGoogle and
 * onCancel. unbind must run once after that; it clears the page's view fields and detaches the
 * four listeners.
 */
package com.talrato.moment.ui.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.google.android.material.textfield.TextInputLayout;

public class AccountLoginPage_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds it null and throws.
   */
  private AccountLoginPage target;

  /**
   * Views that carry click listeners are kept here so unbind can detach them; the facebook, google
   * and cancel views have no field on the page itself.
   */
  private View loginView;
  private View facebookView;
  private View googleView;
  private View cancelView;

  public AccountLoginPage_ViewBinding(AccountLoginPage target, View source) {
    this.target = target;

    target.accountInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_account, "field 'accountInputLayout'", TextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'passwordInputLayout'", TextInputLayout.class);
    target.accountEditText = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'accountEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'passwordEditText'", EditText.class);
    View view;
    // One lookup serves both the loginTextView field and the onLogin click; the description string
    // is what ButterKnife puts in its exception if the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'loginTextView' and method 'onLogin'");
    target.loginTextView = Utils.castView(view, R.id.tv_login, "field 'loginTextView'", TextView.class);
    loginView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the main thread has
    // processed the first, so a double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLogin();
      }
    });
    // Bound as a field only; no click handler is attached to it here.
    target.forgetPasswdTextView = Utils.findRequiredViewAsType(source, R.id.tv_forget_password, "field 'forgetPasswdTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_connect_facebook, "method 'onConnectFacebook'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConnectFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_connect_google, "method 'onConnectGoogle'");
    googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConnectGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    AccountLoginPage target = this.target;
    // Throws on a second call instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountInputLayout = null;
    target.passwordInputLayout = null;
    target.accountEditText = null;
    target.passwordEditText = null;
    target.loginTextView = null;
    target.forgetPasswdTextView = null;

    loginView.setOnClickListener(null);
    loginView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    googleView.setOnClickListener(null);
    googleView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
