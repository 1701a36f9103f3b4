/*
 * Makes a ViewPager page vertically. Every touch event has its x and y swapped, scaled to the
 * view's proportions, before ViewPager handles it, so a vertical drag looks like a horizontal one.
 * The page transformer then cancels ViewPager's own horizontal placement and moves each page
 * vertically instead. Pages more than one position away are hidden.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.talrato.moment.base.Logger;

// ViewPager that pages vertically by swapping the touch coordinates
public class VerticalViewPager extends ViewPager {

  // vertical ViewPage transformer class
  private class VerticalPageTransformer implements PageTransformer {

    @Override
    public void transformPage(View view, float position) {
      // A position below -1 or above 1 means the page is more than one page away, so it is made
      // invisible.
      if (position < -1.0f) {
        view.setAlpha(0f);
      } else if (position <= 1.0f) {
        view.setAlpha(1f);
        // Shifting by minus the width undoes ViewPager's horizontal offset, and the y shift stacks
        // pages vertically. At position 1, for example, the page moves left by one width and down
        // by one height, which puts it right below the current page.
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position * view.getHeight());
      } else {
        view.setAlpha(0f);
      }
    }
  }

  public VerticalViewPager(Context context) {
    super(context);
    init();
  }

  public VerticalViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    setPageTransformer(true, new VerticalPageTransformer());
    // With overscroll turned off, no edge effect appears when dragging past the first or last
    // page.
    setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  private MotionEvent rotateEvent(MotionEvent ev) {
    float width = this.getWidth();
    float height = this.getHeight();
    // Maps each axis to the other, scaled by the view's size. On a 1080 by 1920 view the point (0,
    // 1920) becomes (1080, 0), so an upward drag reads as a leftward drag, which moves to the next
    // page. This changes the event itself instead of a copy.
    ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
    return ev;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    Logger.debug("VerticalViewPager", "onInterceptTouchEvent: " + event.getX() + "" + event.getY());
    float x = event.getX(), y = event.getY();
    boolean intercepted = super.onInterceptTouchEvent(rotateEvent(event));
    Logger.debug("VerticalViewPager", "onInterceptTouchEvent(1): " + event.getX() + "" + event.getY());
    // The original coordinates are put back after the check, so child views that still receive the
    // event see the real touch point.
    event.setLocation(x, y);
    Logger.debug("VerticalViewPager", "onInterceptTouchEvent(2): " + event.getX() + "" + event.getY());
    return intercepted;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // The swapped coordinates are kept here, because ViewPager consumes this event itself.
    return super.onTouchEvent(rotateEvent(ev));
  }
}
