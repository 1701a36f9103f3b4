/*
 * Turns touch events on a view into side taps, long presses, swipes and flings, with direction
 * codes for finger motion: 0 left, 1 up, 2 right, 3 down. handleTouch feeds each event to a
 * GestureDetector, whose GestureAdapter derives a direction from scroll or fling movement and
 * dispatches it. The constructor wires the swipe and fling listeners so that directions reach
 * TapListener.onSwipeDirection on ACTION_UP, and presses reach TapListener as left-third or not.
 * In paging mode handleTouch itself classifies taps and long presses; otherwise the adapter's
 * onDown and onSingleTapUp report presses. swipeDirection holds the direction locked by the first
 * qualifying move and is reset to -1 on up.
 */
package com.talrato.moment.ui.post.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talrato.moment.util.ViewUtils;

public class SwipeDetector {

  private static final String TAG = "a";

  /**
   * These are recorded only in paging mode, on ACTION_DOWN, and are used to measure the movement
   * at ACTION_UP.
   */
  private int downX, downY;
  /**
   * blocked suppresses swipe and fling dispatch only; presses still go through.
   */
  private boolean blocked, pagingEnabled;
  /**
   * -1 means no direction has been chosen yet for the current gesture.
   */
  private int swipeDirection = -1;
  private final GestureDetector gestureDetector;
  private long downTime;
  
  public interface TapListener {
    boolean onTapSide(boolean left);
    boolean onLongPressSide(boolean left);
    boolean onDoubleTapSide(boolean left);
    boolean onSwipeDirection(int dir);
  }

  public interface PressListener {
    boolean onPressDown(int x, int y);
    boolean onLongPress(int x, int y);
    boolean onSingleTap(int x, int y);
  }

  public interface SwipeListener {
    boolean onSwipe(int dir, int action, float arg);
  }

  public interface FlingListener {
    boolean onFling(int dir, int action);
  }

  private SwipeListener swipeListener;
  private FlingListener flingListener;
  private PressListener pressListener;
  private TapListener tapListener;

  private static class GestureAdapter extends GestureDetector.SimpleOnGestureListener {
    private final SwipeDetector owner;

    GestureAdapter(SwipeDetector owner) {
      this.owner = owner;
    }

    /**
     * The direction is stored only when it is actually dispatched, so the first qualifying move
     * fixes the direction for the rest of the gesture.
     */
    private boolean dispatchSwipe(int dir, int action, float arg) {
      boolean handled = false;
      if (dir != -1 && owner.swipeListener != null && !owner.blocked) {
        handled = owner.swipeListener.onSwipe(dir, action, arg);
        owner.swipeDirection = dir;
      }
      return handled;
    }

    private boolean dispatchFling(int dir, int action) {
      if (dir != -1 && owner.flingListener != null && !owner.blocked) {
        return owner.flingListener.onFling(dir, action);
      }
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      int dir = owner.swipeDirection;
      boolean handled = false;
      try {
        float arg = 0;
        // A move counts when one axis changes by more than 1 and less than 100 px and by more than
        // twice the other axis. With distanceY 20 and distanceX 5, the ratio is 4, so arg is 20
        // and dir becomes 1; this is upward, because onScroll distances are the previous position
        // minus the current one. A move that fails both tests sends arg 0 with the locked
        // direction, or is dropped while dir is -1.
        if (Math.abs(distanceY) > 1 && Math.abs(distanceY) < 100 && Math.abs(distanceY / distanceX) > 2) {
          arg = distanceY;
          if (dir == -1) {
            dir = distanceY > 0 ? 1 : 3;
          }
        } else if (Math.abs(distanceX) > 1 && Math.abs(distanceX) < 100 && Math.abs(distanceX / distanceY) > 2) {
          arg = distanceX;
          if (dir == -1) {
            dir = distanceX > 0 ? 0 : 2;
          }
        }
        handled = dispatchSwipe(dir, e2.getAction(), arg);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return handled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      int dir = owner.swipeDirection;
      boolean handled = false;
      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // A fling needs more than 100 px of travel and more than 3000 px/s on the same axis, and
        // the vertical axis is checked first. Here displacement is e2 minus e1, so upward travel
        // (diffY < 0) gives 1, the same code as scroll.
        if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 3000) {
          if (dir == -1) dir = diffY < 0 ? 1 : 3;
        } else if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 3000) {
          if (dir == -1) dir = diffX < 0 ? 0 : 2;
        }
        handled = dispatchFling(dir, e2.getAction());

      } catch (Exception e) {
        e.printStackTrace();
      }
      return handled;
    }

    // this method is for the case page off
    @Override
    public boolean onDown(MotionEvent event) {
      // With paging on, the superclass result is returned, because handleTouch calls onPressDown
      // itself on ACTION_DOWN; this keeps a press from being reported twice.
      if (owner.pagingEnabled) return super.onDown(event);

      if (owner.pressListener != null) {
        return owner.pressListener.onPressDown((int) event.getX(), (int) event.getY());
      }
      return false;
    }

    // this method is for the case page off
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      if (owner.pagingEnabled) return super.onSingleTapUp(e);

      if (owner.pressListener != null) {
        return owner.pressListener.onSingleTap((int) e.getX(), (int) e.getY());
      }
      return false;
    }
  }

  /**
   * The default PressListener mirrors x in RTL layouts and counts a point as left when it lies in
   * the first third of the width. With width 900, x = 250 is left; in RTL it becomes 650, which is
   * not left. onSingleTap reports to onDoubleTapSide.
   */
  public SwipeDetector(Context context, final View view, boolean pagingOn) {
    pagingEnabled = pagingOn;

    gestureDetector = new GestureDetector(context, new GestureAdapter(this));
    setPressListener(new PressListener() {

      @Override
      public boolean onPressDown(int x, int y) {
        if (ViewUtils.isRtl()) x = view.getWidth() - x;
        return tapListener != null && tapListener.onTapSide(x < view.getWidth() / 3);
      }

      @Override
      public boolean onLongPress(int x, int y) {
        if (ViewUtils.isRtl()) x = view.getWidth() - x;
        return tapListener != null && tapListener.onLongPressSide(x < view.getWidth() / 3);
      }

      @Override
      public boolean onSingleTap(int x, int y) {
        if (ViewUtils.isRtl()) x = view.getWidth() - x;
        return tapListener != null && tapListener.onDoubleTapSide(x < view.getWidth() / 3);
      }
    });

    // Both listeners reach TapListener only on ACTION_UP, so intermediate scroll moves return
    // false.
    setSwipeListener((dir, action, arg) -> handleSwipe(dir, action, arg));
    setFlingListener((dir, action) -> handleFling(dir, action));
  }

  private boolean handleSwipe(int dir, int action, float arg) {
    if (action == MotionEvent.ACTION_UP && tapListener != null) {
      return tapListener.onSwipeDirection(dir);
    }
    return false;
  }

  private boolean handleFling(int dir, int action) {
    if (action == MotionEvent.ACTION_UP && tapListener != null) {
      return tapListener.onSwipeDirection(dir);
    }
    return false;
  }

  public void setTapListener(TapListener tapListener) {
    this.tapListener = tapListener;
  }

  /**
   * The detector runs first, so the adapter can set swipeDirection before the ACTION_UP handling
   * below reads it. The detector's result is returned, except that a paging-mode tap or long press
   * returns the press listener's result.
   */
  public boolean handleTouch(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    boolean result = gestureDetector.onTouchEvent(event);

    if (pagingEnabled) {
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downTime = System.currentTimeMillis();
        downX = x;
        downY = y;
        pressListener.onPressDown(downX, downY);
        swipeDirection = -1;
        break;

      case MotionEvent.ACTION_UP:
        int dx = Math.abs(x - downX);
        int dy = Math.abs(y - downY);

        // With dx 30 and dy 40 the distance is 50, which is not a tap. With dx 30 and dy 30 it is
        // 42, which is a tap.
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        // a short movement is a tap, or a long press when held over 300 ms
        if (distance < 50) {
          return System.currentTimeMillis() - downTime > 300 ? 
              pressListener.onLongPress(downX, downY) : pressListener.onSingleTap(downX, downY);
        }

        // This runs only when the detector did not consume the up event (no fling was dispatched).
        // swipeDirection may still be -1 here, and it is passed on as is.
        if (!result && swipeListener != null && !blocked)
          swipeListener.onSwipe(swipeDirection, MotionEvent.ACTION_UP, 0);

        swipeDirection = -1;
        break;
      }
    } else {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (!result && swipeListener != null && !blocked)
          swipeListener.onSwipe(swipeDirection, MotionEvent.ACTION_UP, 0);

        swipeDirection = -1;
      }
    }
    return result;
  }

  public void setSwipeListener(SwipeListener callback) {
    swipeListener = callback;
  }

  public void setFlingListener(FlingListener callback) {
    flingListener = callback;
  }

  public void setPressListener(PressListener callback) {
    pressListener = callback;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }
}
