/*
 * Reference-counts a Cacheable with two counters: holdCount for pool membership (cached) and
 * activeCount for pins. It reports to a ReleaseCallback whether it has gone idle. Increments never
 * notify. Decrements notify through setCached, and through setState only when isRelease is true.
 */
package com.talrato.moment.bitblast;

import android.graphics.drawable.Drawable;

public class RefCountedDrawable implements Cacheable {

    private static final String TAG = "p";
    private final ReleaseCallback listener;
    boolean used;
    int holdCount = 0;
    int activeCount = 0;

    public RefCountedDrawable(ReleaseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setPinned(boolean flag) {
        setState(flag,true);
    }

    /**
     * Passing isRelease as false lets a caller drop a pin without telling the listener.
     */
    public void setState(boolean flag, boolean isRelease) {
        synchronized (this)  {
            if (flag) {
                activeCount++;
                used = true;
            } else {
                activeCount--;
                if (isRelease) notifyListener();
            }
        }
    }

    @Override
    public void setCached(boolean flag) {
        synchronized (this)  {
            if (flag) {
                holdCount++;
            }
            else {
                holdCount--;
                notifyListener();
            }
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public synchronized boolean isPinned() {
        return activeCount>0;
    }

    @Override
    public int sizeInBytes() {
        return 0;
    }

    public final void notifyListener() {
        // Example: the entry is cached once, pinned once, then unpinned, leaving holdCount 1 and
        // activeCount 0, so it reports false. A later setCached(false) brings both counts to 0 and
        // reports true. An entry that is cached but never pinned always reports false, because
        // used stays false.
        boolean shouldNotify = (holdCount <= 0 && activeCount <= 0) && used;
        if (listener != null) listener.onIdleChanged(shouldNotify);
    }

    /**
     * Only drawables that implement Cacheable are pinned; any other drawable is left unchanged.
     */
    public static void acquire(Drawable drawable) {
        if (drawable instanceof Cacheable) {
            ((Cacheable) drawable).setPinned(true);
        }
    }

    public static void release(Drawable drawable) {
        if (drawable instanceof Cacheable) {
            ((Cacheable) drawable).setPinned(false);
        }
    }

    public interface ReleaseCallback {
        void onIdleChanged(boolean idle);
    }
}
