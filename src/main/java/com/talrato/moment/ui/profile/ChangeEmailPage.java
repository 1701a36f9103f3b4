/*
 * Edits the account's email address, prefilled from the data argument. Confirm lowercases the
 * text, stops at the first failing check, and sends the address to registerEmail. On success the
 * stored profile is updated and saved, and the page finishes with RESULT_OK and the new address
 * under data. A rejection marks the field as already registered.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class ChangeEmailPage extends LayerFragment {
  private static final String TAG = "ChangeEmailPage";

  @BindView(R.id.input_email) EditText mEmailInput;

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);

    setScreenName("ChangePrivateEmail");

    // The data argument holds the current address and is also what submitEmail compares against.
    mEmailInput.setText(getArguments().getString("data"));
  }

  @Override
  public int getLayoutResId() {
    return R.layout.change_email_page;
  }

  @Override
  public boolean handleBackPress() {
    // Back always closes through finish2 and reports the press as handled.
    finish2();

    return true;
  }
  @Override
  public void invalidateToolbar(ToolbarController ctrl) {
    super.invalidateToolbar(ctrl);

    ctrl.setTitle(R.string.change_email);
    ctrl.setIconState(MaterialMenuDrawable.IconState.X);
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
        ViewUtils.hideKeyboard(mEmailInput);

        submitEmail();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void submitEmail() {
    // The value is lowercased but not trimmed. A value whose lowercase form equals the original
    // argument closes the page without a request.
    final String email = mEmailInput.getText().toString().toLowerCase();

    if (TextUtils.equals(email, getArguments().getString("data"))) {
      finish2();
      return;
		}

    // Counting the length after trimming rejects input made only of spaces.
    if (TextUtils.getTrimmedLength(email) == 0) {
      mEmailInput.setError(getString(R.string.empty_value_not_valid));
      return;
    }

    if (!CommonUtils.isValidEmail(email)) {
      mEmailInput.setError(getString(R.string.email_not_valid));
      return;
    }

    if (!NetworkUtils.isNetworkAvailable(getContext())) {
      ToastUtils.showNoNetworkError(getContext());
      return;
    }

    AccountApi.registerEmail(email).then(new BooleanHandler() {
      @Override
      public void onResult(boolean result) {
        // false means the server refused the address, which is shown as an already-registered
        // error on the UI thread.
        if (result) {
          AccountStore.getCurrentUser().profile.email = email;
          AccountStore.saveAccount();

          Bundle data = new Bundle();
          data.putString("data", email);

          finishWithResult(Activity.RESULT_OK, data);
        } else {
          runOnUiThread(() -> showEmailRegistered());
        }
      }

      private void showEmailRegistered() {
        mEmailInput.setError(getString(R.string.registered_mail));
      }
    });
  }
}
