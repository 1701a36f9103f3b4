/*
 * Stand-in for the Facebook SDK's FacebookAuthorizationException (see FacebookSdkStandIn): a
 * failed authorization.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
