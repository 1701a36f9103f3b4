package com.talrato.moment.util;

import android.app.Activity;
import android.view.View;

/**
 * View helpers of the older base pages.
 */
public class ViewUtil {

  /**
   * Lets the page's root view take the system windows' insets (the status bar's height as
   * padding), as the activity's window lays out under a translucent status bar.
   */
  public static void fitSystemWindows(Activity activity, View root) {
    if (root == null || activity == null) return;
    root.setFitsSystemWindows(true);
    root.requestApplyInsets();
  }
}
