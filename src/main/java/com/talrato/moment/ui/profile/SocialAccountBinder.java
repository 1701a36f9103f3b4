/*
 * Connects a Facebook or Google login to the signed-in account through two calls to
 * AccountApi.bindAccount. Both login paths end in checkBindingAccount with a type key ("fb_id" or
 * "gp_id"), the provider id and the email; Facebook gets these from an async Graph "me" request.
 * That check uses the true flag. A positive answer either binds at once, when the stored account
 * has uidModified, or opens BindAccountPage, which receives this binder so it can call the public
 * bindAccount. That call uses the false flag, then sets and saves the local binding flags and
 * reloads the page.
 */
package com.talrato.moment.ui.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.service.core.SocialService;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;

public class SocialAccountBinder {

    private static final String tag = "b";
    /**
     * Supplies the activity, context, UI thread, dialogs and fragment navigation for every step;
     * the binder keeps no other state between calls.
     */
    private final ProfileSettingPage page;

    public SocialAccountBinder(ProfileSettingPage settingPage) {
        page = settingPage;
    }

    public void loginWithFacebook() {
        final FragmentActivity activity = page.getActivity();
        // The activity is read at call time and passed to both ServiceManager and the agent. The
        // page itself is the login host, and the lambda forwards the LoginResult.
        ServiceManager.getInstance(activity).relationships.getFacebookAgent(activity).login(page,
                result -> requestFacebookProfile(result));
    }

    private void requestFacebookProfile(LoginResult result) {
        AccessToken accessToken = result.getAccessToken();
        Logger.debug(tag, (new StringBuilder()).append("connectWithFacebook : ").append(accessToken).toString());
        Bundle bundle = new Bundle();
        // Only id and email are used afterwards; the name and the 160 by 160 picture are requested
        // but not read here.
        bundle.putString("fields", "id, name, email, picture.width(160).height(160)");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object, GraphResponse response) {
                onFacebookProfile(object, response);
            }
        });
        request.setParameters(bundle);
        // Runs asynchronously: this method returns before the profile arrives, and the callback
        // carries the flow on through onFacebookProfile.
        request.executeAsync();
    }

    /**
     * A null object ends the flow silently; response is only logged and never inspected.
     */
    private void onFacebookProfile(JSONObject profile, GraphResponse response) {
        Logger.debug(tag, (new StringBuilder()).append("object : ").append(profile).toString());
        // optString gives an empty string for a missing key, so a profile without an email still
        // reaches the check, with "" as its email.
        if (profile != null)
            checkBindingAccount("fb_id", profile.optString("id"), profile.optString("email"));
    }

    public void connectGoogle() {
        FragmentActivity activity = page.getActivity();
        final SocialService.GoogleAgent agent = ServiceManager.getInstance(activity).relationships.getGoogleAgent(activity);
        // The agent is captured so the result callback can sign out the same instance.
        agent.signIn(signInResult -> onGoogleSignIn(agent, signInResult));
    }

    private void onGoogleSignIn(SocialService.GoogleAgent agent,
                                com.google.android.gms.auth.api.signin.GoogleSignInResult signInResult) {
        // Goes on only when isSuccess() is true. Otherwise nothing happens and no dialog is shown.
        if (signInResult.isSuccess()) {
            // Sign-out happens before the server check starts, so it does not depend on what the
            // check returns.
            agent.signOut();
            GoogleSignInAccount account = signInResult.getSignInAccount();
            checkBindingAccount("gp_id", account.getId(), account.getEmail());
        }
    }

    /**
     * For a Google account with id 42 this sends bindAccount("gp_id", "42", true). The loading
     * dialog shown here is dismissed first thing in both onResult and failWith.
     */
    private void checkBindingAccount(final String type, final String id, final String email) {
        Logger.debug(tag, (new StringBuilder()).append("checkBindingAccount { type: ").append(type).append(", ").append("id: ").append(id).append(", ").append("email: ").append(email).append(" }").toString());
        LoadingDialog.show(page.getContext());
        AccountApi.bindAccount(type, id, true).then(new ResponseHandler<JSONObject>() {
            @Override
            public void failWith(ResponseException error) {
                // Base error handling runs before the dialog is dismissed and before the error
                // code is examined.
                super.failWith(error);
                LoadingDialog.dismiss();
                // Only an ErrorResponse payload with code 5 shows the already-bound warning. Any
                // other failure just dismisses the dialog after super.failWith.
                if (error.getPayload() instanceof ErrorResponse)
                    if (((ErrorResponse) error.getPayload()).code == 5)
                        page.runOnUiThread(new Runnable() {
                            public void run() {
                                showBoundWarning(type);
                            }
                        });
            }

            // A false success shows the warning. With
            // uidModified, the account is bound directly with no callback. Otherwise
            // BindAccountPage gets all three values plus this binder.
            private void handleBindingResult(JSONObject result, String type, String id, String email) {
                // The current user is read when the result is handled, so uidModified reflects the
                // stored account at that moment.
                User user = AccountStore.getCurrentUser();
                // optBoolean returns false when "success" is missing, so a reply without the key
                // is treated as already bound.
                if (!result.optBoolean("success"))
                    showAlreadyBoundWarning(type);
                else if (user.profile.account.uidModified) {
                    // No callback is passed, so the outcome is shown only by the toast, the page
                    // reload or the warning inside bindAccount.
                    bindAccount(type, id, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    bundle.putString("id", id);
                    bundle.putString("email", email);
                    BindAccountPage bindPage = new BindAccountPage();
                    // The bind page gets this same binder so it can finish the binding through
                    // bindAccount.
                    bindPage.setAccountBinder(SocialAccountBinder.this);
                    page.startFragmentForResult(bindPage, BindAccountPage.REQUEST_CODE, bundle);
                }
            }

            private void showBoundWarning(String s) {
                showAlreadyBoundWarning(s);
            }

            @Override
            public void onResult(final JSONObject result) {
                // The dialog is dismissed on the response thread; only the follow-up step is
                // posted to the UI thread.
                LoadingDialog.dismiss();
                page.runOnUiThread(new Runnable() {
                    public void run() {
                        handleBindingResult(result, type, id, email);
                    }
                });
            }
        });
    }

    /**
     * Performs the binding itself, with the false flag. callback may be null. When it is given, it
     * receives the success flag on every response, after any warning has been requested.
     */
    public void bindAccount(String type, String id, final ValueConsumer<Boolean> callback) {
        Logger.debug(tag, (new StringBuilder()).append("bindAccount { type: ").append(type).append(", ").
                append("id: ").append(id).append(" }").toString());
        // Final copy of type for use inside the anonymous handler.
        final String boundType = type;
        LoadingDialog.show(page.getContext());
        AccountApi.bindAccount(type, id, false).then(new ResponseHandler<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // A missing "success" counts as false here too, which shows the warning and hands
                // false to the callback.
                boolean success = result.optBoolean("success");
                LoadingDialog.dismiss();
                if (success) {
                    ToastUtils.showToast(page.getContext(), R.string.connected);
                    final User user = AccountStore.getCurrentUser();
                    // Read before the binding flags change, so trackAccountSetup receives the
                    // value from before this binding.
                    boolean newPassword = user.profile.account.needSafegaurd();
                    // Every type other than "fb_id" sets the Google flag; for example, "gp_id"
                    // sets googleBinding.
                    if ("fb_id".equals(boundType))
                        user.profile.account.facebookBinding = true;
                    else
                        user.profile.account.googleBinding = true;
                    // Set on every successful binding, whichever provider it is for, and saved
                    // together with the binding flag on the next line.
                    user.profile.account.passwordModified = true;
                    AccountStore.saveAccount();
                    page.trackAccountSetup(newPassword);
                    // The reload gets the same User object that was just changed and saved.
                    page.runOnUiThread(new Runnable() {
                        public void run() {
                            onUserRefreshed(user);
                        }
                    });
                } else
                    page.runOnUiThread(new Runnable() {
                        public void run() {
                            showAlreadyBoundWarning(boundType);
                        }
                    });
                if (callback != null)
                    callback.accept(success);
            }

            @Override
            public void failWith(ResponseException error) {
                super.failWith(error);
                // A failed call shows no warning; the callback, if one is given, gets false.
                LoadingDialog.dismiss();
                if (callback != null)
                    callback.accept(false);
            }

            private void onUserRefreshed(User user) {
                page.reload(user);
            }
        });
    }

    private void showAlreadyBoundWarning(String s) {
        // "fb_id" picks the Facebook message; any other value, such as "gp_id", picks the Google
        // one.
        int resId = "fb_id".equals(s) ? R.string.warning_facebook_connected : R.string.warning_google_connected;
        page.showWidget(AppDialog.create(page.getContext()).setMessage(resId).enableDefaultButtons());
    }
}
