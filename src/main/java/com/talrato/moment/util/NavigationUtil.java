package com.talrato.moment.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Where the older pages can go back to.
 */
public class NavigationUtil {

  /** Whether the activity holds a page under the one shown to go back to. */
  public static boolean canGoBack(Activity activity) {
    return activity instanceof FragmentActivity
        && ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 0;
  }
}
