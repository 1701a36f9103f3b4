/*
 * Lets the user choose a user ID and then links a social account through the injected
 * SocialAccountBinder. On creation, the part of the email argument before the @ is sent to
 * generateUserId, and the returned uid prefills the field. Confirm validates the text locally,
 * asks checkUserId whether it is free, then calls verifyUid. On success the stored account gets
 * the new uid, the bind call uses the type and id arguments, and the page finishes with RESULT_OK.
 * setAccountBinder must be called before a confirm can reach the bind step.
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
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class BindAccountPage extends LayerFragment {

  public static final String TAG = "BindAccountPage";

  @BindView(R.id.input_layout_userid)  TextInputLayout userIdInputLayout;
  @BindView(R.id.input_userid) EditText userIdInput;

  public static final int REQUEST_CODE = IdGenerator.nextId();

  private SocialAccountBinder accountBinder;
  /**
   * Set once verifyUid succeeds, before binding starts, so a back press from then on returns
   * RESULT_OK instead of the default handling.
   */
  private boolean userIdChanged;

  @Override
  public void onFragmentCreated(View view, Bundle state) {
    super.onFragmentCreated(view, state);

    Bundle args = getArguments();

    String email = args.getString("email");
    if (!TextUtils.isEmpty(email)) {
      // Only the text before the first @ sign is used, and the request is made only when that text
      // already passes isValidUserId.
      String userId = email.substring(0, email.indexOf("@"));
      if (CommonUtils.isValidUserId(userId)) {
        LoadingDialog.show(getContext());

        AccountApi.generateUserId(userId).then(new ResponseHandler<JSONObject>() {
          @Override
          public void onResult(JSONObject res) {
            runOnUiThread(() -> {
              fillUserId(res);
            });

            LoadingDialog.dismiss();
          }

          private void fillUserId(JSONObject res) {
            // optString yields an empty string when the response has no uid field, which clears
            // the input.
            userIdInput.setText(res.optString("uid"));
          }
        });
      }
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.bind_account_page;
  }

  @Override
  public void invalidateToolbar(ToolbarController ctrl) {
    super.invalidateToolbar(ctrl);

    ctrl.setTitle(R.string.user_id);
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
        ViewUtils.hideKeyboard(userIdInput);

        submitUserId(userIdInput.getText().toString().trim());

        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean handleBackPress() {
    if (userIdChanged) {
      finishWithResultCode(Activity.RESULT_OK);
      return true;
    }

    return super.handleBackPress();
  }

  public void setAccountBinder(SocialAccountBinder accountBinder) {
    this.accountBinder = accountBinder;
  }

  private void submitUserId(final String userId) {
    boolean errorFound = false;
    // All three checks run, and each failure overwrites the previous error text, so the message
    // shown comes from the last failing check.
    if (TextUtils.isEmpty(userId)) {
      userIdInput.setError(getString(R.string.empty_value_not_valid));
      errorFound = true;
    }
    if (!CommonUtils.isValidUserId(userId)) {
      userIdInput.setError(getString(R.string.userid_not_valid));
      errorFound = true;
    }
    if (UserUtils.containsReservedWord(getContext(), userId)) {
      userIdInput.setError(getString(R.string.illegal_word));
      errorFound = true;
    }

    if (errorFound) {
      return;
    }

    userIdInput.setError(null);

    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      AppDialog.showNetworkError(getActivity());
      return;
    }

    // The loading dialog stays up across both requests. It is dismissed either when the ID is
    // reported taken or when verifyUid answers.
    LoadingDialog.show(getContext());

    AccountApi.checkUserId(userId).then(new BooleanHandler() {
      @Override
      public void onResult(boolean result) {
        runOnUiThread(() -> {
          onCheckResult(result, userId);
        });
      }

      private void onCheckResult(boolean result, String userId) {
        // A false answer from checkUserId means the ID is already in use.
        if (!result) {
          LoadingDialog.dismiss();
          userIdInput.setError(getString(R.string.user_id_taken));
        } else {
          bindUserId(userId);
        }
      }
    });
  }

  private void bindUserId(String userId) {
    UserApi.verifyUid(userId).then(new BooleanHandler() {
      @Override
      public void onResult(boolean result) {
        LoadingDialog.dismiss();

        if (result) {
          userIdChanged = true;

          // The locally stored user is updated and saved before the bind call, so the new uid is
          // kept whether or not binding completes.
          User account = AccountStore.getCurrentUser();
          account.uid = userId;
          account.profile.account.uidModified = true;
          AccountStore.saveAccount();

          runOnUiThread(() -> bindAccount());
        } else {
          runOnUiThread(() -> showIdTaken());
        }
      }

      private void bindAccount() {
        accountBinder.bindAccount(getArguments().getString("type"), getArguments().getString("id"), bound -> onBound(bound));
      }

      // The bind result is not inspected; the page finishes with RESULT_OK either way.
      private void onBound(Boolean result) {
        finishWithResultCode(Activity.RESULT_OK);
      }

      private void showIdTaken() {
        userIdInput.setError(getString(R.string.user_id_taken));
      }
    });
  }

}
