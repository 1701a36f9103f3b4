package com.talrato.moment.bitblast;

public interface Cacheable {

    /** Pinned drawables are kept when the cache is trimmed. */
    void setPinned(boolean pinned);
    boolean isPinned();

    /**
     * MemoryCache sets this to true on put and to false when the entry is removed or replaced.
     */
    void setCached(boolean cached);

    boolean isValid();

    int sizeInBytes();
}
