/*
 * A horizontal post pager with a cube page transition, a fixed 300 ms scroll animation, and a
 * narrow placeholder page at each end. Touches go first to a SwipeDetector and then to the pager.
 * While swipe is disabled, move events are refused, and while a scroll animation runs, every touch
 * is consumed. A page change listener turns scroll states into swipe start and settled callbacks,
 * and it bounces off a placeholder onto the nearest real page. The nested adapter shifts item
 * indices by one to make room for the leading placeholder.
 */
package com.talrato.moment.ui.post.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.talrato.moment.base.Logger;
import com.talrato.moment.ui.post.gesture.SwipeDetector;
import com.talrato.moment.ui.post.transformer.CubeTransformer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public class PostViewPager extends RtlViewPager {
  private static final String TAG = "PostViewPager";

  private final SwipeDetector gestureHandler;
  private Scroller scroller;
  private boolean swipeEnabled = true;
  private OnPageSwipeListener pageSwipeListener;

  public PostViewPager(Context context) {
    this (context, null);
  }

  public PostViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    gestureHandler = new SwipeDetector(context, getRootView(), true);
    setPageTransformer(true, new CubeTransformer());
    setScroller(getContext());

    addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // scrolling is true from the first non-idle state until idle. pageSelected records whether a
      // page was selected since the last non-idle state change.
      boolean scrolling;
      boolean pageSelected;

      @Override
      public void onPageSelected(int position) {
        // landing on a placeholder page moves on to the adjacent real page
        if (((PostFragmentPagerAdapter) getAdapter()).isPlaceholder(position)) {
          // Position 0 moves forward and the last page moves back; for example, with 3 items
          // (count 5), landing on 4 goes to 3. With a count of 2 or less there is no real page,
          // and it always moves forward.
          setCurrentItem((position == 0 || getAdapter().getCount() <= 2) ? position + 1 : position - 1, true);
          if (pageSwipeListener != null) {
            // Settled code 1 marks a bounce off a placeholder.
            pageSwipeListener.onSwipeSettled(1);
          }
        }
        pageSelected = true;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        gestureHandler.setBlocked(state != ViewPager.SCROLL_STATE_IDLE);

        // onSwipeStart fires once per swipe, on the first non-idle state. On the return to idle,
        // settled gets 2 if a page was selected since the last non-idle state and 0 otherwise.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
          if (pageSwipeListener != null && !scrolling) {
            pageSwipeListener.onSwipeStart();
          }
          scrolling = true;
          pageSelected = false;
        } else if (scrolling) {
          if (pageSwipeListener != null) {
            pageSwipeListener.onSwipeSettled(pageSelected ? 2 : 0);
          }
          scrolling = false;
          pageSelected = false;
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // With swipe disabled only ACTION_MOVE is refused, so downs and ups still reach the detector
    // and the pager.
    if (!swipeEnabled) {
      if (event.getAction() == MotionEvent.ACTION_MOVE) return false;
    }
    // Every touch is consumed while the scroll animation is running, so no new drag starts
    // mid-scroll.
    if ((scroller != null) && !scroller.isFinished()) {
      return true;
    }

    try {
      // A touch the SwipeDetector handles never reaches ViewPager's own handling.
      if (gestureHandler.handleTouch(event)) {
        return true;
      }
      return super.onTouchEvent(event);
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException from the pager's touch handling is printed, and the touch is
      // reported as unhandled.
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (!swipeEnabled) {
      if (event.getAction() == MotionEvent.ACTION_MOVE) return false;
    }
    if ((scroller != null) && !scroller.isFinished()) {
      return true;
    }
    try {
      return super.onInterceptTouchEvent(event);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return false;
    }
  }

  public void setSwipeEnabled(boolean enabled) {
    swipeEnabled = enabled;
  }

  public void setOnPageSwipeListener(OnPageSwipeListener listener) {
    this.pageSwipeListener = listener;
  }

  public void setOnGestureListener(SwipeDetector.TapListener gestureListener) {
    gestureHandler.setTapListener(gestureListener);
  }

  // replaces ViewPager's private scroller to get a fixed scroll duration
  private void setScroller(Context context) {
    try {
      // The field is looked up by its private name. If it is not found, the stack trace is
      // printed, scroller stays null, and the touch handlers skip their scroll-running checks.
      Field mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      if (context != null) {
        scroller = new DurationScroller(context);
        mScroller.set(this, scroller);
      } else {
        scroller = null;
        mScroller.set(this, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public class DurationScroller extends Scroller {
    public DurationScroller(Context context) {
      super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // Every scroll takes 300 ms with deceleration, whatever duration ViewPager asks for.
      super.startScroll(startX, startY, dx, dy, 300);
    }
  }


  /**
   * onSwipeSettled receives 0 when no page changed, 1 after a placeholder bounce, and 2 when a
   * page was selected.
   */
  public interface OnPageSwipeListener {

    void onSwipeStart();

    void onSwipeSettled(int index);
  }


  /**
   * Adds a placeholder page at both ends of the item list, so the count is items plus 2 and page p
   * shows item p - 1. For example, with 3 items, pages 1 to 3 get createFragment(0) to
   * createFragment(2). Fragments are cached per position through weak references and reused while
   * still alive.
   */
  public abstract static class PostFragmentPagerAdapter<P extends Fragment, T> extends FragmentStatePagerAdapter {
    private final SparseArray<WeakReference<Fragment>> fragmentRefs = new SparseArray<>();
    /**
     * The caller's list is kept as given, so changes to it change getCount.
     */
    private final List<T> items;
    private WeakReference<Fragment> currentFragmentRef;

    public PostFragmentPagerAdapter(FragmentManager fm, List<T> items) {
      super(fm);
      this.items = items;
    }

    public List<T> getItems() {
      return items;
    }

    @Override
    public Fragment getItem(int position) {
      WeakReference<Fragment> ref = fragmentRefs.get(position);
      Fragment fragment = (ref != null) ? ref.get() : null;
      if (fragment == null) {
        // Placeholders get a blank Fragment.
        fragment = isPlaceholder(position) ? new Fragment() : createFragment(position - 1);
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      Logger.debug(TAG, "getItem:" + position + ", " + fragmentRefs.size() + ", " + getCount() + ", " + isPlaceholder(position) + " > " + fragment);
      return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object) {
      super.destroyItem(container, position, object);
      Logger.debug(TAG, "destroyItem:" + position + ", " + object);
      WeakReference<Fragment> ref = fragmentRefs.get(position);
      if (ref != null) {
        // Clearing the reference makes the next getItem for this position build a new fragment.
        ref.clear();
      }
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, int position, final Object object) {
      super.setPrimaryItem(container, position, object);
      // onFragmentSelected runs once per change of primary fragment and never for a placeholder.
      if ((currentFragmentRef == null || currentFragmentRef.get() != object) && !isPlaceholder(position)) {
        currentFragmentRef = new WeakReference<Fragment>((Fragment) object);
        onFragmentSelected((P) object);
      }
    }

    @Override
    public int getCount() {
      return items.size() + 2;
    }

    /**
     * Saved adapter state is never restored, and saveState drops the per-fragment saved states.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
      Bundle b = (Bundle) super.saveState();
      if (b != null) b.putParcelableArray("states", null);
      return b;
    }

    @Override
    public float getPageWidth(int position) {
      // Placeholders take an eighth of the page width, so the edge pages show only a sliver.
      return isPlaceholder(position) ? 1 / 8f : 1f;
    }

    public void clearItems() {
      // Forgetting the current fragment makes getCurrentFragment return null until another primary
      // item is set.
      if (currentFragmentRef != null) {
        currentFragmentRef.clear();
      }
      items.clear();
    }

    public P getCurrentFragment() {
      return (currentFragmentRef != null) ? (P) currentFragmentRef.get() : null;
    }

    // the first and the last pages are narrow placeholders
    protected boolean isPlaceholder(int position) {
      return (position == 0 || position == getCount() - 1);
    }

    public abstract P createFragment(int index);

    public void onFragmentSelected(P fragment) {

    }
  }
}
