/*
 * A Button whose click listeners pass through ClickWrapper.wrap, plus a static helper that lets
 * ClickGuard decide whether a listener runs.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import com.talrato.moment.base.ClickGuard;

public class AdaptedButton extends Button {

  public AdaptedButton (Context context) {
    super(context);
  }

  public AdaptedButton (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdaptedButton (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // Null is handed to wrap as well, so the base class only receives the wrapped listener through
    // this method.
    super.setOnClickListener(ClickWrapper.wrap(l));
  }

  // Forwards the click only while the click guard allows it, then marks it as handled.
  static void dispatchClick(OnClickListener listener, View view) {
    if (ClickGuard.canClick()) {
      if (listener != null)
        listener.onClick(view);
      // Reached even with a null listener, so a guarded tap with nothing to call still counts as a
      // click.
      ClickGuard.markClicked();
    }
  }
}
