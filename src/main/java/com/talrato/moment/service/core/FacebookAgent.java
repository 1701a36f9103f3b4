package com.talrato.moment.service.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook for one activity: log-in, the permissions the token holds, the user's friends and link
 * sharing. Log-ins and dialogs answer through the callback manager, so the host hands its activity
 * results on to handleActivityResult.
 */
public class FacebookAgent {
    private static final String TAG = "FacebookAgent";

    public enum Permission {
        PUBLIC_PROFILE("public_profile"),
        FRIENDS("user_friends");

        final String name;

        Permission(String name) {
            this.name = name;
        }
    }

    final Activity activity;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final LoginManager loginManager = LoginManager.getInstance();

    FacebookAgent(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermissions(Permission... permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) return false;
        for (Permission p : permissions) {
            if (!token.getPermissions().contains(p.name)) return false;
        }
        return true;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Logs in with the public profile; the consumer hears only a successful log-in. */
    public void login(Fragment fragment, ValueConsumer<LoginResult> onLogin) {
        logIn(fragment, Permission.PUBLIC_PROFILE, onLogin);
    }

    /**
     * The ids of the user's friends who use the app (the first page of up to 100). Asks for the
     * friends permission first when the token lacks it.
     */
    public void queryFriends(Fragment fragment, ValueConsumer<List<String>> onFriends) {
        if (hasPermissions(Permission.FRIENDS)) {
            requestFriends(onFriends);
        } else {
            logIn(fragment, Permission.FRIENDS, result -> requestFriends(onFriends));
        }
    }

    /** Shares a link through the share dialog, or through the API when no dialog can show. */
    public void share(Fragment fragment, ShareLinkContent content, FacebookCallback callback) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog dialog = new ShareDialog(fragment);
            dialog.registerCallback(callbackManager, callback);
            dialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }

    public void logout() {
        loginManager.logOut();
    }

    private void logIn(Fragment fragment, Permission permission, ValueConsumer<LoginResult> onLogin) {
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                onLogin.accept(result);
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "login cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                Logger.logException(e);
                // an authorization error logs out, so the next attempt starts a new session
                if (e instanceof FacebookAuthorizationException) loginManager.logOut();
            }
        });
        loginManager.logInWithReadPermissions(fragment, Collections.singletonList(permission.name));
    }

    private void requestFriends(ValueConsumer<List<String>> onFriends) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), (JSONArray array, com.facebook.GraphResponse response) -> {
            List<String> ids = Lists.newArrayList();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject user = array.optJSONObject(i);
                    if (user != null) ids.add(user.optString("id"));
                }
            }
            onFriends.accept(ids);
        });
        Bundle params = new Bundle();
        params.putString("limit", "100");
        request.setParameters(params);
        request.executeAsync();
    }
}
