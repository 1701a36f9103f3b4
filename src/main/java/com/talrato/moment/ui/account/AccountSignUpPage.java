/*
 * Sign-up form that collects an email, user id and password, checks them locally, registers a new
 * account and then logs straight into it. The Enter key moves through the three fields, and
 * leaving the user id field asks the server whether that id is free. Get Started runs signUp,
 * which validates, checks the network, shows the loading dialog and calls createAccount. Its
 * success handler saves the email and calls logIn with the same twice-hashed password, and a
 * successful login hands control to TalratoActivity.initiate. Back finishes the page with
 * RESULT_OK.
 */
package com.talrato.moment.ui.account;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.android.material.textfield.TextInputLayout;

public class AccountSignUpPage extends LayerFragment {

    public static final String TAG = AccountSignUpPage.class.getSimpleName();
    /**
     * Taken once from IdGenerator when the class loads, so every instance shares the same value.
     */
    public static final int REQUEST_CODE = IdGenerator.nextId();

    @BindView(R.id.action_bar) HapticActionBar mActionBar;
    @BindView(R.id.input_layout_email) TextInputLayout mEmailInputLayout;
    @BindView(R.id.input_layout_userid) TextInputLayout mUserIdInputLayout;
    @BindView(R.id.input_layout_password) TextInputLayout mPasswordInputLayout;
    @BindView(R.id.input_email) EditText mEmailInput;
    @BindView(R.id.input_userid) EditText mUserIdInput;
    @BindView(R.id.input_password) EditText mPasswordInput;
    @BindView(R.id.button_get_started) Button mGetStartedButton;

    @Override
    public int getLayoutResId() {
        return R.layout.account_signup_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("LogIn_SignUp");

        mActionBar.setOnBackButtonClickListener(this::onBackButtonClick);
        mEmailInput.setOnKeyListener(this::onEmailKey);
        mEmailInput.setOnFocusChangeListener(this::onEmailFocusChange);
        mUserIdInput.setOnKeyListener(this::onUserIdKey);
        mUserIdInput.setOnFocusChangeListener(this::onUserIdFocusChange);
        mPasswordInput.setOnKeyListener(this::onPasswordKey);
        mPasswordInput.setOnFocusChangeListener(this::onPasswordFocusChange);
        mGetStartedButton.setOnClickListener(this::onGetStartedClick);
    }

    private void onBackButtonClick(View view) {
        handleBackPress();
    }

    /**
     * Enter in the email field moves focus to the user id field and consumes the key, for both the
     * down and the up event.
     */
    private boolean onEmailKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            mUserIdInput.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Losing focus only clears an email error; the email itself is not checked until signUp.
     */
    private void onEmailFocusChange(View view, boolean focused) {
        if (!focused) mEmailInputLayout.setError(null);
    }

    private boolean onUserIdKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            mPasswordInput.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Validation order matches signUp: empty, then reserved word, then id format, and the first
     * rule that fails sets the error. Only an id that passes all three is sent to checkUserId.
     */
    private void onUserIdFocusChange(View view, boolean focused) {
        if (focused) return;
        String value = mUserIdInput.getText().toString().trim();
        boolean error = false;
        if (TextUtils.isEmpty(value)) {
            mUserIdInputLayout.setError(getString(R.string.empty_value_not_valid));
            error = true;
        } else if (UserUtils.containsReservedWord(getContext(), value)) {
            mUserIdInputLayout.setError(getString(R.string.illegal_word));
            error = true;
        } else if (!CommonUtils.isValidUserId(value)) {
            mUserIdInputLayout.setError(getString(R.string.userid_not_valid));
            error = true;
        }
        if (!error) {
            AccountApi.checkUserId(value).then(new BooleanHandler() {
                @Override
                public void onResult(boolean result) {
                    // The views are updated through runOnUiThread because they may only be touched
                    // on the main thread.
                    runOnUiThread(() -> showAvailability(result));
                }

                // true means the id is free, so a check icon appears at the end of the field and
                // the error is cleared with null; false removes the icon and shows the taken
                // message.
                private void showAvailability(boolean result) {
                    Drawable icon = null;
                    String error = null;
                    if (result) icon = ContextCompat.getDrawable(getContext(), R.drawable.register_check_white);
                    else error = getString(R.string.user_id_taken);
                    mUserIdInput.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    mUserIdInputLayout.setError(error);
                }
            });
        }
    }

    private boolean onPasswordKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter is consumed on both down and up, but the button is clicked only on ACTION_UP,
            // so one press submits once rather than twice.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                mGetStartedButton.performClick();
            }
            return true;
        }
        return false;
    }

    private void onPasswordFocusChange(View view, boolean focused) {
        if (!focused) mPasswordInputLayout.setError(null);
    }

    private void onGetStartedClick(View view) {
        ViewUtils.hideKeyboard(view);
        signUp();
    }

    @Override
    public boolean handleBackPress() {
        // Back always finishes with RESULT_OK and reports the press as handled, whether or not an
        // account was created.
        finishWithResultCode(Activity.RESULT_OK);
        return true;
    }

    /**
     * Each field is validated separately, so every bad field shows its error at the same time;
     * within one field only the first failing rule is reported. Nothing is sent until all three
     * fields pass and the network is available.
     */
    private void signUp() {
        String email = mEmailInput.getText().toString().trim();
        String userid = mUserIdInput.getText().toString().trim();
        // The password is trimmed before both the length check and hashing: "  abc12 " becomes
        // "abc12", five characters, which the less-than-six rule rejects.
        String password = mPasswordInput.getText().toString().trim();

        boolean error = false;
        if (TextUtils.isEmpty(email)) {
            mEmailInputLayout.setError(getString(R.string.empty_value_not_valid));
            error = true;
        } else if (!CommonUtils.isValidEmail(email)) {
            mEmailInputLayout.setError(getString(R.string.email_not_valid));
            error = true;
        }

        if (TextUtils.isEmpty(userid)) {
            mUserIdInputLayout.setError(getString(R.string.empty_value_not_valid));
            error = true;
        } else if (UserUtils.containsReservedWord(getContext(), userid)) {
            mUserIdInputLayout.setError(getString(R.string.illegal_word));
            error = true;
        } else if (!CommonUtils.isValidUserId(userid)) {
            mUserIdInputLayout.setError(getString(R.string.userid_not_valid));
            error = true;
        }

        if (TextUtils.isEmpty(password)) {
            mPasswordInputLayout.setError(getString(R.string.empty_value_not_valid));
            error = true;
        } else if (password.length() < 6) {
            mPasswordInputLayout.setError(getString(R.string.password_not_valid));
            error = true;
        }

        if (error) return;

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppDialog.showNetworkError(getActivity());
            return;
        }

        // The dialog stays up through account creation and the following login. Only the
        // createAccount failure path and a login error response dismiss it.
        LoadingDialog.show(getContext());

        // The same hashed value goes to createAccount and later to logIn, so both calls present
        // identical credentials.
        final String hashedPassword = HashUtils.hashTwice(password);

        AccountApi.createAccount(getContext(), userid, email, hashedPassword).then(new ResponseHandler<User>() {

            @Override
            public void onResult(User user) {
                // The current user's profile gets the typed email and is persisted before login
                // starts.
                AccountStore.getCurrentUser().profile.email = email;
                AccountStore.saveAccount();

                logIn(userid, hashedPassword);
            }

            @Override
            public void failWith(ResponseException responseException) {
                // super.failWith runs first; the loading dialog is then dismissed on every failure
                // path.
                super.failWith(responseException);

                LoadingDialog.dismiss();
                // An ErrorResponse payload carries a server message that is shown as it is; a bare
                // "email" or "uid" string marks a conflict on that field; any other payload gives
                // the generic error.
                if (responseException.getPayload() instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) responseException.getPayload();
                    AppDialog.showErrorMessage(getContext(), errorResponse.message);
                } else {
                    if ("email".equals(responseException.getPayload())) {
                        runOnUiThread(this::showEmailNotAvailable);
                    } else if ("uid".equals(responseException.getPayload())) {
                        runOnUiThread(this::showUserIdTaken);
                    } else {
                        AppDialog.showUnknownError(getContext());
                    }
                }
            }

            private void showEmailNotAvailable() {
                mEmailInput.setError(getString(R.string.email_not_available));
            }

            private void showUserIdTaken() {
                mUserIdInput.setError(getString(R.string.user_id_taken));
            }
        });
    }

    /**
     * Completes sign-up by logging into the new account with the "fm_id" type.
     */
    private void logIn(String username, String password) {
        RestApiHelper.login(getContext(), "fm_id", username, password, "", false).then(new ResponseHandler<ErrorResponse>() {

            @Override
            public void onResult(ErrorResponse response) {
                // A null ErrorResponse means login succeeded, so the activity is told to initiate
                // and a SignUp event is logged; any non-null response dismisses the dialog and
                // shows the generic error without its details.
                if (response == null) {
                    ((TalratoActivity) getActivity()).initiate(true);
                    AnalyticsHelper.logEvent("Email", "SignUp");
                } else {
                    LoadingDialog.dismiss();
                    AppDialog.showUnknownError(getContext());
                }
            }
        });
    }
}
