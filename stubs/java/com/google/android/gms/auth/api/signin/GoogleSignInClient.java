/*
 * Stand-in for Google sign-in's GoogleSignInClient (play-services-auth, replaced here; see
 * GoogleSignIn). With no Google Play services to show a picker, a sign-in takes the device's
 * Google account without asking.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Signs in without asking, as the real client does for an account that already agreed; the
     * task fails with SIGN_IN_REQUIRED when the device has no Google account.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> done = new TaskCompletionSource<>();
        GoogleSignInAccount account = GoogleSignIn.signIn(context, options);
        if (account != null) done.setResult(account);
        else done.setException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return done.getTask();
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }
}
