package com.talrato.moment.bitblast;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that keeps track of whether it is being displayed or cached. When the drawable is no longer being displayed or cached, {@link Bitmap#recycle()} will be called on this drawable's bitmap.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable implements Cacheable, RefCountedDrawable.ReleaseCallback {

    static final String LOG_TAG = "o";

    /**
     * Pinned and cached state are kept in the counter, which is created with this drawable as its
     * callback.
     */
    private final RefCountedDrawable counter = new RefCountedDrawable(this);

    /**
     * Creates a new recycling bitmap drawable.
     * 
     * @param res resources used to provide density-specific resources
     * @param bitmap the source bitmap
     */
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public boolean isPinned() {
        return counter.isPinned();
    }
    
    @Override
    public boolean isValid() {
        return getBitmap() != null;
    }
    
    @Override
    public int sizeInBytes() {
        // Requires a bitmap. MemoryCache.checkDrawable calls isValid before sizing, so null
        // bitmaps are rejected first.
        return getBitmap().getByteCount();
    }
    
    /** Pins or unpins the drawable. */
    @Override
    public void setPinned(boolean pinned) {
        counter.setPinned(pinned);
    }

    /** Notifies the drawable that it has been added to or removed from cache. */
    @Override
    public void setCached(boolean cached) {
        counter.setCached(cached);
    }

    /** Recycles the bitmap once the drawable becomes idle. */
    @Override
    public void onIdleChanged(boolean isIdle) {
        // A recycled bitmap is still non-null, so hasUsableBitmap also checks isRecycled and the
        // bitmap is never recycled twice.
        if (isIdle && hasUsableBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasUsableBitmap() {
        Bitmap bitmap = getBitmap();
        return ((bitmap != null) && !bitmap.isRecycled());
    }
}
