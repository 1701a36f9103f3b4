/*
 * Stand-in for the Facebook SDK's LoginResult (see com.facebook.FacebookSdkStandIn).
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    /**
     * The SDK's result also returns the granted permissions; this one stores them without a
     * getter.
     */
    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

}
