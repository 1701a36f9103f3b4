/*
 * Stand-in for the Facebook SDK's AppEventsLogger (see com.facebook.FacebookSdkStandIn): logs the
 * app's activations instead of sending them.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp " + context.getPackageName());
    }
}
