/*
 * An ImageView whose click listeners are wrapped by ImageViewClickWrapper.wrap before
 * registration, and whose static dispatchClick runs a listener only if ClickGuard.canClick()
 * returns true.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import com.talrato.moment.base.ClickGuard;

public class AdaptedImageView extends ImageView {

  public AdaptedImageView (Context context) {
    super(context);
  }

  public AdaptedImageView (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdaptedImageView (Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    // Wrapping happens for null too, so the view does not store the caller's listener directly
    // through this method.
    super.setOnClickListener(ImageViewClickWrapper.wrap(l));
  }

  // Forwards the click only while the click guard allows it, then marks it as handled.
  static void dispatchClick(OnClickListener listener, View view) {
    if (ClickGuard.canClick()) {
      if (listener != null)
        listener.onClick(view);
      // Called whether or not listener is null, so ClickGuard records the tap either way.
      ClickGuard.markClicked();
    }
  }
}
