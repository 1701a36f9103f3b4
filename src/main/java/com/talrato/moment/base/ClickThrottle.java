/*
 * Lets an action run once per key, then blocks that key until a delay has passed. runForView takes
 * the key's guard, runs the action and schedules the guard's reset, after which the key's entry is
 * dropped from the shared map.
 */
package com.talrato.moment.base;

import android.util.SparseArray;
import android.view.View;

import com.talrato.moment.callback.Action;

/**
 * Keeps repeated actions from running again until a delay has passed, keyed by the view's hash code.
 */
public class ClickThrottle
{
  private static final ClickThrottle instance = new ClickThrottle();

  private final SparseArray<OneShotGuard> throttles = new SparseArray<>();

  public static boolean tryAcquire(View view)
  {
    // A null view maps to key 0, so all calls without a view share one guard.
    int key = view != null ? view.hashCode() : 0;
    OneShotGuard throttle = instance.throttles.get(key);
    if (throttle == null) instance.throttles.put(key, throttle = new OneShotGuard());
    return throttle.tryFire();
  }

  public static void scheduleRelease(View view, long delay)
  {
    int key = view != null ? view.hashCode() : 0;
    OneShotGuard throttle = instance.throttles.get(key);
    // Does nothing when no guard exists for the key, for example after it was already released.
    if (throttle == null) return;
    throttle.resetAfter(delay, () -> release(key));
  }

  private static void release(int key)
  {
    instance.throttles.remove(key);
  }

  public static boolean runThrottled(Action r)
  {
    // Uses a 600 ms delay under the shared null-view key.
    return runForView(null, 600, r);
  }

  public static boolean runThrottledFor(long delayMs, Action r)
  {
    return runForView(null, delayMs, r);
  }

  public static boolean runForView(View view, long delayMs, Action r)
  {
    if (tryAcquire(view)) {
      r.call();
      scheduleRelease(view, delayMs);
      return true;
    }
    return false;
  }
}
