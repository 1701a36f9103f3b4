/*
 * Holds one permission name as a public string constant.
 */
package com.google.android.vending.licensing;

public final class Manifest$permission {

    public static final String C2D_MESSAGE = "com.talrato.moment.service.permission.C2D_MESSAGE";
}
