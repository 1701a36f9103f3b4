package com.talrato.moment.widget;

import android.view.View;

/** Hears a widget that opens and closes and holds a text (a search box): its state and its text. */
public interface WidgetListener {
  /** The widget opened (true) or closed (false). */
  void onStateChanged(View widget, boolean opened);

  /** The text the widget holds changed, while it is open. */
  void onTextChanged(View widget, String text);
}
