/*
 * Checks connectivity through ConnectivityManager's active network and shows the no-network toast
 * when a caller needs the network and there is none.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrato.moment.callback.Action;

public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        // A null context gives null, which isNetworkAvailable treats as no network.
        return context != null ? ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The older code's form of isNetworkAvailable. */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean checkNetwork(Context context) {
        return checkNetworkThen(context, null);
    }

    /**
     * Without a connection, shows the toast and returns false without running action; otherwise
     * runs the action, if any, and returns true.
     */
    public static boolean checkNetworkThen(Context context, Action action) {
        if (!isNetworkAvailable(context)) {
            ToastUtils.showNoNetworkError(context);
            return false;
        }
        if (action != null)
            action.call();
        return true;
    }

}
