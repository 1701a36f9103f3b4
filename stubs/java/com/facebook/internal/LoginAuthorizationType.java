/*
 * Stand-in for the Facebook SDK's LoginAuthorizationType (see com.facebook.FacebookSdkStandIn).
 */
package com.facebook.internal;

public enum LoginAuthorizationType {
    READ,
    PUBLISH
}
