/*
 * Sets a new account password from two matching entries. Confirm checks both lengths and that they
 * match, then hashes the password with hashTwice. If that differs from the stored hash, it is sent
 * to changePassword; on success the account is saved and a dialog is shown whose dismissal
 * finishes with RESULT_OK. Field errors clear when a field loses focus, each edit asks the
 * activity to rebuild its options menu, and back finishes with RESULT_CANCELED.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordPage extends LayerFragment {
  private static final String TAG = ChangeEmailPage.class.getSimpleName();

  public static final int REQUEST_CODE = IdGenerator.nextId();

  @BindView(R.id.input_layout_password) TextInputLayout mPasswordInputLayout;
  @BindView(R.id.input_layout_password_confirm) TextInputLayout mPasswordConfirmInputLayout;
  @BindView(R.id.input_password) EditText mPasswordInput;
  @BindView(R.id.input_password_confirm) EditText mPasswordConfirmInput;

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);

    setScreenName("ChangePassword");

    // One watcher serves both fields. Only afterTextChanged acts, invalidating the options menu so
    // it is recreated after every edit.
    TextWatcher invalidator = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        getActivity().invalidateOptionsMenu();
      }
    };

    mPasswordInput.addTextChangedListener(invalidator);
    mPasswordInput.setOnFocusChangeListener((view1, hasFocus) -> {
      onPasswordFocusChanged(view1, hasFocus);
    });
    mPasswordConfirmInput.addTextChangedListener(invalidator);
    mPasswordConfirmInput.setOnFocusChangeListener((view1, hasFocus) -> {
      onConfirmFocusChanged(view1, hasFocus);
    });
  }

  /**
   * An error shown under a field is removed once focus leaves it, whether or not the text was
   * corrected.
   */
  private void onPasswordFocusChanged(View view, boolean hasFocus) {
    if (!hasFocus) {
      mPasswordInputLayout.setError(null);
    }
  }

  private void onConfirmFocusChanged(View view, boolean hasFocus) {
    if (!hasFocus) {
      mPasswordConfirmInputLayout.setError(null);
    }
  }

  @Override
  public boolean handleBackPress() {
    finishWithResultCode(Activity.RESULT_CANCELED);

    return true;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.change_password_page;
  }

  @Override
  public void invalidateToolbar(ToolbarController ctrl) {
    super.invalidateToolbar(ctrl);

    ctrl.setTitle(R.string.change_password);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.confirm, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_confirm:
        ViewUtils.hideKeyboard(mPasswordInput);

        submitPassword();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void submitPassword() {
    String password = mPasswordInput.getText().toString();
    String passwordConfirm = mPasswordConfirmInput.getText().toString();

    // Both entries need at least 6 characters, so a 5-character entry fails here before the match
    // check runs. Checks stop at the first failure.
    if (password.length() < 6) {
      mPasswordInputLayout.setError(getString(R.string.password_not_valid));
      return;
    }

    if (passwordConfirm.length() < 6) {
      mPasswordConfirmInputLayout.setError(getString(R.string.password_not_valid));
      return;
    }

    if (!TextUtils.equals(password, passwordConfirm)) {
      mPasswordConfirmInputLayout.setError(getString(R.string.mismatch_password));
      return;
    }

    // Comparing hashes against the stored credentials means that re-entering the current password
    // closes the page without a network call.
    final String hashed = HashUtils.hashTwice(password);
    if (TextUtils.equals(hashed, AccountStore.credentials.password)) {
      finish2();
      return;
    }

    // Returns without a request when checkNetwork reports no connection.
    if (!NetworkUtils.checkNetwork(getContext())) {
      return;
    }

    LoadingDialog.show(getContext());

    AccountApi.changePassword(hashed).then(new BooleanHandler() {
      @Override
      public void onResult(boolean loggedIn) {
        // The dialog is dismissed with the result. On false nothing else is shown and the page
        // stays open.
        LoadingDialog.dismiss(loggedIn);

        if (loggedIn) {
          // Only the fm_id account type keeps the new hash in its credentials, but the account is
          // saved for every type.
          if ("fm_id".equals(AccountStore.credentials.accountType)) {
            AccountStore.credentials.password = hashed;
          }
          AccountStore.saveAccount();

          AppDialog.create(getContext())
            .setMessage(R.string.password_changed)
            .enableDefaultButtons()
            .setOnDismissListener(dialog -> {
              onDialogDismissed(dialog);
            })
            .showSafely();
        }
      }

      // The page finishes only after the confirmation dialog closes.
      private void onDialogDismissed(DialogInterface dialog) {
        finishWithResultCode(Activity.RESULT_OK);
      }
    });
  }
}
