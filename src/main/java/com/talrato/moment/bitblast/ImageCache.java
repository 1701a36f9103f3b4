package com.talrato.moment.bitblast;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The older pages' view of the loader's memory cache: drawables they decode themselves, kept under
 * a key that names their size and bitmap config.
 */
public class ImageCache {
    private final MemoryCache memoryCache;

    ImageCache(MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
    }

    public static String createKey(String key, int width, int height, Bitmap.Config config) {
        return key + "@" + width + "x" + height + ":" + config;
    }

    /** Null when the key holds nothing, or something that is no CachedDrawable. */
    public CachedDrawable get(String key) {
        Drawable drawable = memoryCache.get(key);
        return drawable instanceof CachedDrawable ? (CachedDrawable) drawable : null;
    }

    public void put(String key, CachedDrawable drawable) {
        memoryCache.put(key, drawable);
    }
}
