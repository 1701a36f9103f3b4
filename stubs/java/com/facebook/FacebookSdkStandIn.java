/*
 * Part of the Facebook SDK stand-in (the served facebook 5.15.3 is built on the old support
 * library and doesn't fit the app's androidx tree; Facebook's servers can't be reached here): the
 * Facebook account of this device. As on a phone with the Facebook app, it is the first account
 * of type com.facebook.auth.login in the AccountManager; there is none unless one was added.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FacebookSdkStandIn {
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FacebookSdkStandIn() {
    }

    /** The device's Facebook account, or null. */
    public static Account deviceAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** A stable numeric user id for an account name. */
    public static String userIdOf(String accountName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString().substring(0, 15);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
