package com.talrato.moment.ui.share;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A drag on the followings tab's list moves its content's top margin with the finger, between
 * none and the full margin it was laid out with: down only while the list is at its top. The list
 * still scrolls and takes taps as usual.
 */
class FollowingsTouchListener implements View.OnTouchListener {
  private final ShareFollowingsPage page;

  FollowingsTouchListener(ShareFollowingsPage page) {
    this.page = page;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      page.touchStartX = event.getRawX();
      page.touchStartY = event.getRawY();
      page.touchMoved = false;
      break;
    case MotionEvent.ACTION_MOVE:
      float dy = event.getRawY() - page.touchStartY;
      if (!page.touchMoved) {
        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        page.touchMoved = Math.abs(dy) > slop || Math.abs(event.getRawX() - page.touchStartX) > slop;
      }
      if (page.touchMoved && (dy < 0 || page.scrollOffset == 0)) {
        int margin = Math.max(0, Math.min(page.topMarginCopy, page.topMargin + (int) dy));
        if (margin != page.contentLayoutParams.topMargin) {
          page.contentLayoutParams.topMargin = margin;
          page.childContent.setLayoutParams(page.contentLayoutParams);
        }
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      page.topMargin = page.contentLayoutParams.topMargin;
      break;
    }
    return false;
  }
}
