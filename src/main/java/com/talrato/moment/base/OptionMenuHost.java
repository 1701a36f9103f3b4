package com.talrato.moment.base;

import android.view.Menu;

/**
 * A screen that owns an options menu and hands it to its listeners once the menu is built.
 */
public interface OptionMenuHost {

  interface OptionMenuListener {
    void onAttachOptionMenu(Menu menu);
  }
}
