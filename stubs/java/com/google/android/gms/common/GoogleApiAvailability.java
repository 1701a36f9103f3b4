/*
 * Stand-in for GoogleApiAvailability (play-services-base, which asks Google Play services on the
 * device, and this machine has none): the Play services pieces that the app uses are replaced by
 * the stand-ins of this folder, so they count as available. The error dialog, for the error codes
 * the real class knows, only tells that Google Play services can't be used.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services can't be used (" + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
