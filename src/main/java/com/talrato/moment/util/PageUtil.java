package com.talrato.moment.util;

import androidx.fragment.app.Fragment;

/**
 * The older pages' screen views: a page registers as the screen shown, by its class name.
 */
public class PageUtil {

  public static void register(Fragment page) {
    AnalyticsHelper.setCurrentScreen(page.getClass().getSimpleName());
  }
}
