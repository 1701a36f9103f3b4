/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdkStandIn). A log-in
 * signs in the device's Facebook account, if there is one, granting the permissions asked for;
 * with no such account it ends as cancelled. The callback hears on the main thread.
 */
package com.facebook.login;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdkStandIn;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * The SDK delivers results through the callback manager's onActivityResult; here the manager
     * is ignored and only the last callback registered is kept.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The SDK throws a FacebookException for publish permissions in a read log-in, and the
     * reverse; these four methods skip that check.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.requireContext(), permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.requireContext(), permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Context context, Collection<String> permissions) {
        Account account = FacebookSdkStandIn.deviceAccount(context);
        FacebookCallback<LoginResult> cb = callback;
        if (account == null) {
            if (cb != null) new android.os.Handler(context.getMainLooper()).post(cb::onCancel);
            return;
        }
        String userId = FacebookSdkStandIn.userIdOf(account.name);
        Set<String> granted = new HashSet<>(permissions);
        AccessToken old = AccessToken.getCurrentAccessToken();
        if (old != null && userId.equals(old.getUserId())) granted.addAll(old.getPermissions());
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), context.getPackageName(), userId, granted);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, account.name));
        if (cb != null) new android.os.Handler(context.getMainLooper()).post(() -> cb.onSuccess(new LoginResult(token, new HashSet<>(permissions))));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
