/*
 * Stand-in for Google sign-in's GoogleSignIn (play-services-auth: signing in needs Google Play
 * services on a device, so Google sign-in is replaced here). A sign-in takes the device's Google
 * account, as the account picker would: the first account of type com.google in the
 * AccountManager; there is none unless one was added, and then the sign-in fails.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleSignIn {
    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    static GoogleSignInAccount signIn(Context context, GoogleSignInOptions options) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) return null;
        String name = accounts[0].name;
        String shortName = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
        signedIn = new GoogleSignInAccount(idOf(name), options.email ? name : null, options.profile ? shortName : null);
        return signedIn;
    }

    static void signOut() {
        signedIn = null;
    }

    private static String idOf(String accountName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString().substring(0, 21);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
