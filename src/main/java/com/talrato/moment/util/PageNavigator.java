package com.talrato.moment.util;

import androidx.fragment.app.FragmentActivity;

import com.talrato.moment.base.LayerFragment;

/** The older pages' way to open a page over the one they are on. */
public class PageNavigator {

  public static void open(FragmentActivity activity, LayerFragment from, LayerFragment page) {
    from.startFragment(page);
  }
}
