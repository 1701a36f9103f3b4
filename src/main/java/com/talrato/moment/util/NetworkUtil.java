/*
 * Both checks give the same answer: isConnected defers to isAvailable, which asks
 * NetworkUtils.isNetworkAvailable with the context.
 */
package com.talrato.moment.util;

import android.content.Context;

/**
 * Whether the device is online (NetworkUtils').
 */
public class NetworkUtil {

  public static boolean isAvailable(Context context) {
    return NetworkUtils.isNetworkAvailable(context);
  }

  public static boolean isConnected(Context context) {
    return isAvailable(context);
  }
}
