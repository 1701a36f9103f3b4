/*
 * Keeps one Cacheable per path or URI string and tracks membership through each entry's cached
 * flag. put marks the new entry cached and unmarks any entry it replaces. release unmarks and
 * unpins every entry, then empties the map.
 */
package com.talrato.moment.bitblast;

import com.talrato.moment.base.Logger;
import com.google.common.collect.Maps;

import java.util.Map;

public class RecyclingPool {

    private final Map<String, Cacheable> pool = Maps.newHashMap();

    /* package */ RecyclingPool() {
    }

    public int size() {
        return pool.size();
    }

    /**
     * Marks the incoming entry before storing it and returns the replaced entry, or null when the
     * key was new.
     */
    public Cacheable put(String pathOrUri, Cacheable drawable) {
        drawable.setCached(true);
        Cacheable previous = pool.put(pathOrUri,drawable);
        if(previous != null)
            previous.setCached(false);
        return previous;
    }

    public void release() {
        Logger.debug("RecyclingPool", " clear(" + pool.size() + ")");
        for(Cacheable c : pool.values() ){
            Logger.debug("RecyclingPool", " -" + c);
            c.setCached(false);
            // force reset pinned state
            c.setPinned(false);
        }

        for(Cacheable c : pool.values())
            Logger.debug("RecyclingPool", " -" + c);
        pool.clear();
    }
}
