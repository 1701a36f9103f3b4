/*
 * Signs a user in by login id and password, with Facebook or with Google. Each path funnels into
 * loginWithAccount, which shows a loading dialog and calls RestApiHelper.login with a provider
 * type: fm_id, fb_id or gp_id. A null response counts as success and hands control to the hosting
 * TalratoActivity. Error code 1 runs a caller-supplied action: for password login it shows a
 * no-account dialog, and for the social providers it opens AccountUserIdPage prefilled with the
 * profile. Social logins derive their password by hashing the provider id twice, so the same
 * account always yields the same credentials.
 */
package com.talrato.moment.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.core.SocialService;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.HashUtils;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

public class AccountLoginPage extends LayerFragment {

  public static final String TAG = "AccountLoginPage";

  /**
   * Taken once from IdGenerator when the class loads.
   */
  public static final int LOGIN_REQUEST_CODE = IdGenerator.nextId();

  @BindView(R.id.input_layout_account) TextInputLayout accountInputLayout;
  @BindView(R.id.et_account) EditText accountEditText;
  @BindView(R.id.input_layout_password) TextInputLayout passwordInputLayout;
  @BindView(R.id.et_password) EditText passwordEditText;
  @BindView(R.id.tv_forget_password) TextView forgetPasswdTextView;
  @BindView(R.id.tv_login) TextView loginTextView;

  @Override
  public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);
    setScreenName("LogIn_LogIn2");

    accountEditText.setOnKeyListener(this::onAccountKey);
    accountEditText.setOnFocusChangeListener(this::onAccountFocusChange);

    passwordEditText.setOnKeyListener(this::onPasswordKey);
    passwordEditText.setOnFocusChangeListener(this::onPasswordFocusChange);

    forgetPasswdTextView.setPaintFlags(forgetPasswdTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    forgetPasswdTextView.setOnClickListener(this::onForgetPasswordClick);
  }

  /**
   * Enter in the account field moves focus to the password field and is consumed.
   */
  private boolean onAccountKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      passwordEditText.requestFocus();
      return true;
    }
    return false;
  }

  private void onAccountFocusChange(View view, boolean focused) {
    if (!focused) {
      accountInputLayout.setError(null);
    }
  }

  /**
   * Enter submits only while the login view is enabled; otherwise the key passes through. The
   * click fires once, on ACTION_UP, while the down event is still consumed.
   */
  private boolean onPasswordKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER && loginTextView.isEnabled()) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        loginTextView.performClick();
      }
      return true;
    }
    return false;
  }

  private void onPasswordFocusChange(View view, boolean focused) {
    if (!focused) {
      passwordInputLayout.setError(null);
    }
  }

  private void onForgetPasswordClick(View view) {
    final AccountForgetPasswordPage fragment = new AccountForgetPasswordPage();
    // Opens AccountForgetPasswordPage full screen through startFragmentForResultWithConfig; that
    // page always finishes with RESULT_OK.
    startFragmentForResultWithConfig(fragment, PRIMARY_VIEW_ID, null, new FragmentConfig().setFullScreen(true));
  }

  @Override
  public boolean handleBackPress() {
    AnalyticsHelper.logEvent("Login2", "BackToLP");
    return super.handleBackPress();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    accountEditText.setKeyListener(null);
    passwordEditText.setKeyListener(null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result is also passed on to the relationships service of ServiceManager.
    ServiceManager.getInstance(getContext()).relationships.onActivityResult(requestCode, resultCode, data);
  }

  @OnClick(R.id.tv_connect_facebook)
  void onConnectFacebook() {
    ServiceManager.getInstance(getContext())
        .relationships.getFacebookAgent(getActivity())
        .login(this, this::handleFacebookLogin);

  }

  private void handleFacebookLogin(LoginResult result) {
    AccessToken token = result.getAccessToken();
    Logger.debug(TAG, "connectWithFacebook : " + token);

    Bundle parameters = new Bundle();
    // Asks the Graph API for id, name, email and a 160 by 160 picture; the reply arrives in
    // onFacebookProfile.
    parameters.putString("fields", "id, name, email, picture.width(160).height(160)");
    GraphRequest request = GraphRequest.newMeRequest(token, this::onFacebookProfile);
    request.setParameters(parameters);
    request.executeAsync();
  }

  private void onFacebookProfile(JSONObject object, GraphResponse response) {
    Logger.debug(TAG, "object : " + object);

    // A null profile object ends the flow here, with no dialog or message.
    if (object != null) {
      JSONObject picture = object.optJSONObject("picture");
      JSONObject data = picture != null ? picture.optJSONObject("data") : null;

      final String id = object.optString("id");
      // Hashing the provider id twice gives a fixed password for this account, which is reused if
      // the user goes on to register.
      final String passwd = HashUtils.hashTwice(id);
      String profileUrl = data != null ? data.optString("url") : "";
      // The login name is the email, falling back to the profile name when the email is absent;
      // the picture URL comes from picture.data.url, or is empty.
      final String name = object.optString("email", object.optString("name"));

      loginWithAccount("fb_id", id, passwd, name, () -> loginWithFacebook(id, passwd, object, profileUrl));
    }
  }

  private void loginWithFacebook(String id, String passwd, JSONObject object, String photoUrl) {
    startUserIdPage("fb_id", id, passwd, object.optString("name"), object.optString("email"), photoUrl);
  }

  @OnClick(R.id.tv_connect_google)
  void onConnectGoogle() {
    SocialService.GoogleAgent googleAgent = ServiceManager.getInstance(getContext()).relationships.getGoogleAgent(getActivity());
    googleAgent.signIn(result -> handleGoogleResult(googleAgent, result));
  }

  private void handleGoogleResult(SocialService.GoogleAgent googleAgent, GoogleSignInResult signInResult) {
    if (signInResult.isSuccess()) {
      // Signs the Google client out right after a successful sign-in; the account fields read
      // below come from signInResult. A failed sign-in is ignored without any message.
      googleAgent.signOut();

      GoogleSignInAccount account = signInResult.getSignInAccount();
      final String id = account.getId();
      final String passwd = HashUtils.hashTwice(id);
      // A missing photo URI becomes an empty string, the same default the Facebook path uses.
      final String photoUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
      Logger.debug(TAG, "GOOGLE_ACCOUNT { id: " + id + ", email: " + account.getEmail() + ", name: " + account.getDisplayName() + ", photo: " + photoUrl + " }");

      loginWithAccount("gp_id", id, passwd, account.getEmail(), () -> loginWithGoogle(id, passwd, account, photoUrl));
    }
  }

  private void loginWithGoogle(String id, String passwd, GoogleSignInAccount account, String photoUrl) {
    startUserIdPage("gp_id", id, passwd, account.getDisplayName(), account.getEmail(), photoUrl);
  }

  @OnClick(R.id.tv_login)
  void onLogin() {
    ViewUtils.hideKeyboard(getView());

    String account = accountEditText.getText().toString().trim();
    String passwd = passwordEditText.getText().toString().trim();

    // All checks run before returning, so each field shows its own error. An empty password fails
    // both the empty check and the length check, so it ends up showing password_not_valid; "abc"
    // fails only the length check.
    boolean error = false;

    if (TextUtils.isEmpty(account)) {
      accountInputLayout.setError(getString(R.string.empty_value_not_valid));
      error = true;
    }
    if (TextUtils.isEmpty(passwd)) {
      passwordInputLayout.setError(getString(R.string.empty_value_not_valid));
      error = true;
    }
    if (passwd.length() < 6) {
      passwordInputLayout.setError(getString(R.string.password_not_valid));
      error = true;
    }

    if (error) {
      return;
    }

    // Only the password flow checks connectivity before calling the server.
    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      AppDialog.showNetworkError(getActivity());
      return;
    }

    // Sends the trimmed password hashed twice, with type fm_id and an empty display name.
    loginWithAccount("fm_id", account, HashUtils.hashTwice(passwd), "", this::onNoAccountFound);
  }

  private void onNoAccountFound() {
    // Posts the dialog to the UI thread instead of building it in the callback.
    runOnUiThread(this::showNoAccountDialog);
  }

  private void showNoAccountDialog() {
    AppDialog.create2(getContext())
        .setMessage(R.string.no_account_found)
        .enableDefaultButtons()
        .showSafely();
  }

  @OnClick(R.id.tv_cancel)
  void onCancel() {
    handleBackPress();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.account_login_page;
  }

  /**
   * Packs the profile under the keys type, id, password, name, email and photo, then opens
   * AccountUserIdPage full screen with them.
   */
  private void startUserIdPage(String type, String id, String passwd, String name, String email, String photoUrl) {
    final Bundle arguments = new Bundle();
    arguments.putString("type", type);
    arguments.putString("id", id);
    arguments.putString("password", passwd);
    arguments.putString("name", name);
    arguments.putString("email", email);
    arguments.putString("photo", photoUrl);
    startFragmentWithConfig(new AccountUserIdPage(), arguments, new FragmentConfig().setFullScreen(true));
  }

  private void loginWithAccount(String type, String id, String passwd, String name, Action noAccountAction) {
    LoadingDialog.show(getContext());
    RestApiHelper.login(getContext(), type, id, passwd, name, false)
        .then(new ResponseHandler<ErrorResponse>() {
          @Override
          public void onResult(ErrorResponse response) {
            // A null response means the login went through. The analytics label is Facebook for
            // fb_id, Google for gp_id and Talrato otherwise; then the hosting activity, which must
            // be a TalratoActivity, is initiated.
            if (response == null) {
              String name = "Talrato";
              if ("fb_id".equals(type)) {
                name = "Facebook";
              } else if ("gp_id".equals(type)) {
                name = "Google";
              }
              AnalyticsHelper.logEvent(name, "LogIn");

              ((TalratoActivity) getActivity()).initiate(true);
            } else {
              LoadingDialog.dismiss();

              // Code 2 and any unlisted code both show login_error. Only code 1 runs
              // noAccountAction, and a null action leaves the user with no message.
              if (response.code == 2) {
                AppDialog.create2(getContext())
                    .setMessage(R.string.login_error)
                    .enableDefaultButtons()
                    .showSafely();
              } else if (response.code == 1) {
                if (noAccountAction != null) {
                  noAccountAction.call();
                }
              } else {
                AppDialog.create2(getContext())
                    .setMessage(R.string.login_error)
                    .enableDefaultButtons()
                    .showSafely();
              }
            }
          }
        });
  }
}
