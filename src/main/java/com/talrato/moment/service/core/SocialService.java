package com.talrato.moment.service.core;

import android.app.Activity;
import android.content.Intent;

import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * The user's social accounts for the session: a Facebook agent (log-in, friends, share) and a
 * Google sign-in agent, each made for the activity that asks and kept while that activity asks
 * again. Activity results go on to the Facebook agent, whose log-ins and dialogs wait for them.
 */
public class SocialService extends SessionBase {
    private static final String TAG = "SocialService";

    private FacebookAgent facebookAgent;
    private GoogleAgent googleAgent;

    public SocialService(ServiceManager owner) {
        super(owner);
    }

    public FacebookAgent getFacebookAgent(Activity activity) {
        if (facebookAgent == null || facebookAgent.activity != activity) {
            facebookAgent = new FacebookAgent(activity);
        }
        return facebookAgent;
    }

    public GoogleAgent getGoogleAgent(Activity activity) {
        if (googleAgent == null || googleAgent.activity != activity) {
            googleAgent = new GoogleAgent(activity);
        }
        return googleAgent;
    }

    public TwitterAgent getTwitter(Activity activity) {
        return new TwitterAgent(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookAgent != null) {
            facebookAgent.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
    }

    /** The agents hold their activities; a stopped session lets them go. */
    @Override
    public void onStop() {
        facebookAgent = null;
        googleAgent = null;
    }

    @Override
    public void onReset() {
        facebookAgent = null;
        googleAgent = null;
    }

    /** Tweets a text through the share screen of the installed Twitter app. */
    public static class TwitterAgent {
        final Activity activity;

        TwitterAgent(Activity activity) {
            this.activity = activity;
        }

        public void share(String text) {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .setPackage("com.twitter.android").putExtra(Intent.EXTRA_TEXT, text));
        }
    }

    /**
     * Google sign-in for one activity: the account's id, e-mail and name, without a picker when
     * the account has agreed before.
     */
    public static class GoogleAgent {
        final Activity activity;
        private final GoogleSignInClient client;

        GoogleAgent(Activity activity) {
            this.activity = activity;
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            client = GoogleSignIn.getClient(activity, options);
        }

        /** The consumer hears the outcome on the main thread, with the account when it succeeded. */
        public void signIn(ValueConsumer<GoogleSignInResult> consumer) {
            client.silentSignIn().addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    consumer.accept(new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS)));
                } else {
                    Exception e = task.getException();
                    Logger.warn(TAG, "google sign-in failed: " + e);
                    int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : CommonStatusCodes.ERROR;
                    consumer.accept(new GoogleSignInResult(null, new Status(code)));
                }
            });
        }

        public void signOut() {
            client.signOut();
        }
    }
}
