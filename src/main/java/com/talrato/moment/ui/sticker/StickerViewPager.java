package com.talrato.moment.ui.sticker;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not let the user swipe forward from the last page
 * before the intercepted pages at the end.
 */
public class StickerViewPager extends ViewPager {
  private float touchStartX;
  private int interceptedCount = 0;

  public StickerViewPager(Context context) {
    super(context);
  }

  public StickerViewPager(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    // Guarded page index is count − interceptedCount − 1. With 5 pages and 2 intercepted, page 2
    // is the last one reachable by swiping.
    if (this.getCurrentItem() == this.getAdapter().getCount() - interceptedCount - 1) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        // reset touchStartX
        touchStartX = ev.getX();

      } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

        // movement to the next page is not allowed, movement to the previous page is
        if (ev.getX() - touchStartX >= 0) {
          // A drag to the right or no movement passes through; a drag to the left is swallowed.
          return super.onTouchEvent(ev);
        }
        else return false;

      }
    }

    return super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {

    // The same rule applies when intercepting, so a leftward drag starting over a child view is
    // not claimed either.
    if (this.getCurrentItem() == this.getAdapter().getCount() - interceptedCount - 1) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        // reset touchStartX
        touchStartX = ev.getX();

      } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
        if (ev.getX() - touchStartX >= 0) {
          return super.onInterceptTouchEvent(ev);
        }
        else return false;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  public void setInterceptedCount(int intercepted) {
    // With 0 the guard sits on the last page.
    interceptedCount = intercepted;
  }

}
