package com.talrato.moment.util;

/**
 * A stable, non-negative number for an id, the same on every run (unlike identity hashes).
 */
public class IdHasher {
    /**
     * 0 for a null id.
     */
    public static int hash(String id) {
        return id == null ? 0 : id.hashCode() & 0x7fffffff;
    }
}
