package com.talrato.moment.base;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One guard for the whole app against taps that come too fast: a click opens a cooldown during
 * which canClick() says no, and a lock that only one handler holds at a time (tryAcquire/release).
 */
public class ClickGuard {
  /** The same window as ClickThrottle's shared one. */
  private static final long COOLDOWN_MS = 600;

  private static final AtomicLong lastClick = new AtomicLong(Long.MIN_VALUE / 2);
  private static final AtomicBoolean held = new AtomicBoolean();

  public static boolean canClick() {
    long since = SystemClock.elapsedRealtime() - lastClick.get();
    // A clock behind the last click (a new process clock, as each test host starts) opens no cooldown.
    return since >= COOLDOWN_MS || since < 0;
  }

  public static void onClicked() {
    lastClick.set(SystemClock.elapsedRealtime());
  }

  public static void markClicked() {
    onClicked();
  }

  public static void startCooldown() {
    onClicked();
  }

  public static boolean tryAcquire() {
    return held.compareAndSet(false, true);
  }

  public static boolean acquire() {
    return tryAcquire();
  }

  public static boolean check() {
    return tryAcquire();
  }

  public static void release() {
    held.set(false);
  }

  public static void reset() {
    release();
  }
}
