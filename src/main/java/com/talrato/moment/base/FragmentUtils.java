package com.talrato.moment.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Lookups of the pages an activity holds in its fragment manager, under the tags they were added
 * with (LayerFragment adds each page under its simple class name).
 */
public class FragmentUtils {
  private static final String TAG = "FragmentUtils";

  public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
    if (activity == null || tag == null) return null;
    return activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  public static Fragment findFragment(FragmentActivity activity, String tag) {
    return findFragmentByTag(activity, tag);
  }

  public static boolean hasFragment(FragmentActivity activity, String tag) {
    return findFragmentByTag(activity, tag) != null;
  }

  /**
   * Shows the page again that a page opened over it had hidden, so that it is there under the
   * closing page while that one animates away.
   */
  public static void prepareForClose(FragmentActivity activity, Fragment fragment) {
    if (activity == null || fragment == null || !fragment.isAdded() || !fragment.isHidden()) return;
    FragmentManager fm = activity.getSupportFragmentManager();
    fm.beginTransaction().show(fragment).commitNowAllowingStateLoss();
  }

  /**
   * Tells the page that is on top again, after the one above it was popped, that it shows.
   */
  public static void notifyTopFragment(FragmentActivity activity, Fragment fragment) {
    Logger.debug(TAG, "notifyTopFragment [" + (activity != null ? activity.getClass().getSimpleName() : null) + "] " + fragment);
    if (fragment instanceof LayerFragment) ((LayerFragment) fragment).onFragmentWillVisible();
  }
}
