/*
 * Lets the user request a password reset for a login id. Pressing Enter in the id field and
 * tapping the reset button both lead to requestPasswordReset. That method checks the trimmed
 * input, shows a loading dialog and calls AccountApi.resetPassword. On success, a confirmation
 * dialog closes the page when it is dismissed; on failure, a no-account dialog leaves the user on
 * the page. Leaving the page always reports RESULT_OK.
 */
package com.talrato.moment.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.android.material.textfield.TextInputLayout;

public class AccountForgetPasswordPage extends LayerFragment {

  public static final String TAG = "AccountForgetPasswordPage";

  @BindView(R.id.action_bar) HapticActionBar mActionBar;
  @BindView(R.id.input_layout_loginid) TextInputLayout mLoginIdInputLayout;
  @BindView(R.id.input_loginid) EditText mLoginIdInput;
  @BindView(R.id.button_reset_passwd) Button mResetButton;

  @Override
  public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);
    setScreenName("LogIn_ForgetPassword");

    mActionBar.setOnBackButtonClickListener(this::onBackButtonClick);
    mLoginIdInput.setOnKeyListener(this::onLoginIdKey);
    mLoginIdInput.setOnFocusChangeListener(this::onLoginIdFocusChange);
    mResetButton.setOnClickListener(this::onResetButtonClick);
  }

  private void onBackButtonClick(View v) {
    handleBackPress();
  }

  /**
   * Both the down and up events of Enter are consumed so the key does nothing else in the field,
   * but the reset fires only once, on ACTION_UP.
   */
  private boolean onLoginIdKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        mResetButton.performClick();
      }
      return true;
    }
    return false;
  }

  /**
   * An error shown under the field is cleared when the field loses focus.
   */
  private void onLoginIdFocusChange(View view, boolean focused) {
    if (!focused) {
      mLoginIdInputLayout.setError(null);
    }
  }

  private void onResetButtonClick(View view) {
    ViewUtils.hideKeyboard(view);
    requestPasswordReset();
  }

  /**
   * Back always finishes with RESULT_OK and reports the press as handled, whether or not a reset
   * was sent.
   */
  @Override
  public boolean handleBackPress() {
    finishWithResultCode(Activity.RESULT_OK);
    return true;
  }

  private void requestPasswordReset() {
    String loginId = mLoginIdInput.getText().toString().trim();
    // An id made only of spaces trims to empty, so it gets the inline error and no request is
    // made.
    if (TextUtils.isEmpty(loginId)) {
      mLoginIdInputLayout.setError(getString(R.string.empty_value_not_valid));
      return;
    }

    LoadingDialog.show(getContext());
    AccountApi
        .resetPassword(loginId)
        .then(new BooleanHandler() {
          @Override
          public void onResult(boolean success) {
            // The loading dialog is dismissed before either result dialog is shown.
            LoadingDialog.dismiss();
            if (success) {
              AppDialog.create2(getContext())
                  .enableDefaultButtons()
                  .setMessage(R.string.email_sent)
                  .setOnDismissListener((DialogInterface.OnDismissListener) this::onDialogDismissed)
                  .showSafely();
            } else {
              AppDialog.create2(getContext())
                  .setMessage(R.string.no_account_found)
                  .enableDefaultButtons()
                  .showSafely();
            }
          }
          // Belongs to the anonymous handler; referenced above as this::onDialogDismissed, it
          // routes the dismissal to the page's handleBackPress.
          private void onDialogDismissed(DialogInterface dialog) {
            handleBackPress();
          }
        });
  }

  @Override
  public int getLayoutResId() {
    return R.layout.account_reset_passwd_page;
  }
}
