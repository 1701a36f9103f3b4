/*
 * Keeps decoded drawables in an LRU cache keyed by string, sized from a fraction of the VM's
 * maximum heap and charged by each entry's Cacheable byte count. Drawables are marked cached when
 * put in and uncached in entryRemoved, and RecyclingBitmapDrawable passes these flags to its
 * counter. trim() removes every entry that is not pinned.
 */
package com.talrato.moment.bitblast;

import android.graphics.drawable.Drawable;

import com.talrato.moment.base.Logger;

import java.util.Iterator;
import java.util.Map;

public class MemoryCache {

    private static final String LOG_TAG = "e";
    
    private androidx.collection.LruCache<String, Drawable> cache;

    public MemoryCache(float percent) {
        // Example: a 256 MB heap limit with percent 0.25 gives 67108864 bytes, cast to int for
        // LruCache.
        long size = maxSizeBytes(percent);
        Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "allocate " + size + " bytes");
        this.cache = new androidx.collection.LruCache<String, Drawable>((int) size) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                Logger.debugWithTag(ImageLoader.TAG, LOG_TAG, "entryRemoved: " + key + ": " + evicted);
                // Only the old value is marked uncached, for evictions and for explicit removals
                // alike.
                if (oldValue instanceof Cacheable) ((Cacheable) oldValue).setCached(false);
            }

            @Override
            protected int sizeOf(String key, Drawable value) {
                // Drawables that are not Cacheable weigh 0, so they never count toward the limit.
                return MemoryCache.this.sizeOf(value);
            }
        };
    }

    private long maxSizeBytes(float percent) {
        return (long) (Runtime.getRuntime().maxMemory() * percent);
    }

    public void put(String key, Drawable value) {
        if (key == null) return;
        checkDrawable(value);
        Drawable old = cache.get(key);
        // An existing key keeps its old drawable; the new value is neither stored nor marked
        // cached.
        if (old == null) {
            if (value instanceof Cacheable) ((Cacheable) value).setCached(true);
            cache.put(key, value);
        }
    }
    
    public Drawable get(String key) {
        return key != null ? cache.get(key) : null;
    }
    
    /**
     * Removes an item from the cache.
     */
    public Drawable remove(String key) {
        return cache.remove(key);
    }

    /**
     * Clears cache
     */
    public void clear() {
        cache.evictAll();
    }
    
    private void checkDrawable(Drawable value) {
        if (value == null) throw new IllegalArgumentException("Drawable cannot be null.");
        if (value instanceof Cacheable && !((Cacheable) value).isValid()) {
            throw new IllegalArgumentException("Must have valid content.");
        }
        int size = sizeOf(value);
        // A drawable larger than the whole cache first empties every unpinned entry; put() still
        // goes on afterwards.
        if (size > cache.maxSize()) {
            trim();
            Logger.wtfWithTag(ImageLoader.TAG, LOG_TAG, "can't save a overlarge bitmap into cache : " + size + " bytes");
        }
    }
    
    public void trim() {
        int bytes = 0, count = 0;
        // Iterates over a snapshot copy so removing from the live cache does not disturb the loop.
        Map<String, Drawable> map = cache.snapshot();
        Iterator<Map.Entry<String, Drawable>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Drawable> entry = iterator.next();
            Drawable d = entry.getValue();
            // Pinned entries stay, so after trim() only pinned drawables remain.
            if (d instanceof Cacheable && ((Cacheable) d).isPinned()) continue;
            cache.remove(entry.getKey());
            count += 1;
            bytes += sizeOf(d);
        }
        
        Logger.wtfWithTag(ImageLoader.TAG, LOG_TAG, "compact " + bytes + " bytes for " + count + " items");
    }
    
    /**
     * Returns the size in bytes of a drawable, or 0 if it isn't {@link Cacheable}.
     */
    private int sizeOf(Drawable drawable) {
        return (drawable instanceof Cacheable) ? ((Cacheable) drawable).sizeInBytes() : 0;
    }
}
