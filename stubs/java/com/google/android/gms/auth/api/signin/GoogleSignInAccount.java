/*
 * Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth: signing in needs Google
 * Play services on a device, so Google sign-in is replaced here). The account signed in: the
 * device's Google account (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The device's account carries no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
