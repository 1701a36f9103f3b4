package com.talrato.moment.widget;

import android.content.Context;

import com.talrato.moment.util.ToastUtils;

/**
 * Tells the user that the device is offline.
 */
public class OfflineNotice {

  public static void show(Context context) {
    ToastUtils.showNoNetworkError(context);
  }
}
