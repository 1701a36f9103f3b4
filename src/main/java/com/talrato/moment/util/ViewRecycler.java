package com.talrato.moment.util;

import android.view.View;

/**
 * The older tutorial page's name for ViewCleaner.
 */
public class ViewRecycler {

  public static void recycle(View view) {
    ViewCleaner.clean(view);
  }
}
