/*
 * Stand-in for the Facebook SDK's AppInviteDialog (see com.facebook.FacebookSdkStandIn): app
 * invites need the Facebook app, which is not on this device, so the dialog can't show; a show
 * ends as cancelled.
 */
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final class Result {
        private Result() {
        }
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Fragment fragment) {
    }

    public static boolean canShow() {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        if (callback != null) callback.onCancel();
    }
}
