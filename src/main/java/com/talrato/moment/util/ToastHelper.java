/*
 * Static forwards from the older pages to ToastUtils: a message from a string resource or from
 * text, or the unknown-error message.
 */
package com.talrato.moment.util;

import android.content.Context;

/**
 * The older pages' short messages (ToastUtils' toasts).
 */
public class ToastHelper {

  public static void show(Context context, int stringRes) {
    ToastUtils.showToast(context, stringRes);
  }

  public static void show(Context context, CharSequence text) {
    ToastUtils.showToast(context, text);
  }

  /**
   * The same as show with a resource id.
   */
  public static void showToast(Context context, int stringRes) { show(context, stringRes); }

  /** The unknown-error message. */
  public static void showError(Context context) {
    ToastUtils.showUnknownError(context);
  }
}
