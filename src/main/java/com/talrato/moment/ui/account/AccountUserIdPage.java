/*
 * Final step of a social sign-up: shows the name and photo passed in the arguments, lets the user
 * choose a user id, then creates the account and logs into it. While the photo is displayed it is
 * cached to photoCachePath, and the server proposes an id derived from the email. Start runs
 * createAccount, whose success calls signUpWithSocial with the same type, id and password. A
 * successful login fills in the current user, copies the cached photo through uploadHeadshot and
 * hands control to TalratoActivity.initiate. The arguments read are "name", "photo", "email",
 * "type", "id" and "password".
 */
package com.talrato.moment.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.api.UserApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class AccountUserIdPage extends LayerFragment {

    public static final String TAG = AccountUserIdPage.class.getSimpleName();

    @BindView(R.id.action_bar) HapticActionBar mActionBar;
    @BindView(R.id.input_userid) EditText mUserIdInput;
    @BindView(R.id.imageview_icon) ImageView mIconImageView;
    @BindView(R.id.textview_name) TextView mNameTextView;
    @BindView(R.id.tv_start) TextView startTextView;

    /**
     * Path of a fresh cache file with a jpg extension, set once per fragment instance in onCreate.
     */
    private String photoCachePath;

    @Override
    public int getLayoutResId() {
        return R.layout.account_userid_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the same file the photo is cached to here can be passed to uploadHeadshot after
        // sign-up.
        photoCachePath = FileUtils.newCacheFile("jpg").getPath();
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("LogIn_Register");

        mActionBar.setOnBackButtonClickListener(this::onBackButtonClick);

        mNameTextView.setText(getArguments().getString("name"));

        // The "photo" argument is loaded into the icon and written to photoCachePath, with the
        // default head icon shown until the image arrives.
        ImageLoader.with(getContext()).load(getArguments().getString("photo")).cachePath(photoCachePath).placeholder(R.drawable.default_head_icon).into(mIconImageView);

        mUserIdInput.setOnKeyListener(this::onUserIdKey);
        startTextView.setOnClickListener(this::onStartClick);

        String email = getArguments().getString("email");
        if (!TextUtils.isEmpty(email)) {
            // The text before the first @ is the candidate id. It is sent to generateUserId only
            // if it already passes the local id format check, and the server's "uid" answer
            // replaces the input's text.
            String uidCandidate = email.substring(0, email.indexOf("@"));
            if (CommonUtils.isValidUserId(uidCandidate)) {
                AccountApi.generateUserId(uidCandidate).then(new ResponseHandler<JSONObject>() {

                    @Override
                    public void onResult(JSONObject userIdJson) {
                        runOnUiThread(() -> showGeneratedUserId(userIdJson));
                    }

                    private void showGeneratedUserId(JSONObject userIdJson) {
                        // optString returns an empty string when "uid" is absent, which clears the
                        // field.
                        mUserIdInput.setText(userIdJson.optString("uid"));
                    }
                });
            }
        }
    }

    private void onBackButtonClick(View view) { handleBackPress(); }

    private boolean onUserIdKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // The key is consumed on both down and up, and Start is clicked only on ACTION_UP, so
            // one Enter press creates one account.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                startTextView.performClick();
            }
            return true;
        }
        return false;
    }

    private void onStartClick(View view) {
        ViewUtils.hideKeyboard(view);
        createAccount();
    }

    /**
     * All three checks run even after one fails, and each failing check overwrites the previous
     * error, so the message from the last failing rule is the one shown. When none fails, the
     * error is cleared before the network check.
     */
    private void createAccount() {
        String userid = mUserIdInput.getText().toString().trim();

        boolean error = false;
        if (TextUtils.isEmpty(userid)) {
            mUserIdInput.setError(getString(R.string.empty_value_not_valid));
            error = true;
        }

        if (!CommonUtils.isValidUserId(userid)) {
            mUserIdInput.setError(getString(R.string.userid_not_valid));
            error = true;
        }

        if (UserUtils.containsReservedWord(getContext(), userid)) {
            mUserIdInput.setError(getString(R.string.illegal_word));
            error = true;
        }

        if (error) return;
        mUserIdInput.setError(null);

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            AppDialog.showNetworkError(getActivity());
            return;
        }

        // type, id and password are reused unchanged by signUpWithSocial; name and email go into
        // the new account.
        final String type = getArguments().getString("type");
        final String id = getArguments().getString("id");
        final String password = getArguments().getString("password");
        final String nickName = getArguments().getString("name");
        final String userEmail = getArguments().getString("email");

        LoadingDialog.show(getContext());

        AccountApi.createNewAccount(getContext(), type, id, nickName, userid, userEmail, password).then(new ResponseHandler<User>() {

            @Override
            public void onResult(User user) {
                // Unlike the failure path, success leaves the loading dialog up while the login
                // runs.
                signUpWithSocial(type, id, password);
            }

            @Override
            public void failWith(ResponseException responseException) {
                super.failWith(responseException);

                LoadingDialog.dismiss();
                // Same mapping as in email sign-up: an ErrorResponse message is shown in a dialog,
                // a bare "email" or "uid" payload becomes an error on the user id input, and
                // anything else gives the generic error.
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
                mUserIdInput.setError(getString(R.string.email_not_available));
            }

            private void showUserIdTaken() {
                mUserIdInput.setError(getString(R.string.user_id_taken));
            }
        });
    }

    private void signUpWithSocial(final String type, final String id, final String password) {
        RestApiHelper.login(getContext(), type, id, password, "", false).then(new ResponseHandler<ErrorResponse>() {

            @Override
            public void onResult(ErrorResponse response) {
                // Null means login succeeded. The current user's name and email are taken from the
                // arguments, "fb_id" accounts also record the Facebook id, and the analytics label
                // is "Facebook" for "fb_id" and "Google" for any other type.
                if (response == null) {
                    User currentUser = AccountStore.getCurrentUser();
                    currentUser.name = getArguments().getString("name");
                    currentUser.profile.email = getArguments().getString("email");

                    if ("fb_id".equals(type)) UserApi.updateFacebookId(id);

                    // Passes the cache path rather than the photo URL, so only a photo already
                    // written there gets copied.
                    uploadHeadshot(currentUser.id, photoCachePath);

                    AnalyticsHelper.logEvent("fb_id".equals(type) ? "Facebook" : "Google", "SignUp");
                    ((TalratoActivity) getActivity()).initiate(true);
                } else {
                    LoadingDialog.dismiss();
                    AppDialog.showUnknownError(getContext());
                }
            }
        });
    }

    /**
     * Copies the cached photo to the file FileUtils.getFile gives for uid with a jpg extension,
     * then calls fetchHeadshotFiles for that uid. An empty path is skipped silently, and a file
     * that was never written is skipped with a warning. An IOException is printed and sign-up
     * still goes on.
     */
    private void uploadHeadshot(String uid, String profileUrl) {
        if (!TextUtils.isEmpty(profileUrl)) {
            try {
                Logger.debug(TAG, "createHeadshot: " + uid + ": copy image from : " + profileUrl);
                File src = new File(profileUrl);
                if (src.exists()) {
                    File imageFile = FileUtils.getFile(uid, "jpg");
                    Files.copy(src, imageFile);
                    UserUtils.fetchHeadshotFiles(getContext(), uid, null);
                } else {
                    Logger.warn(TAG, "Skip uploading nonexistent headshot.");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
