package com.talrato.moment;

import java.util.LinkedList;

/**
 * A queue of the most recent items: past its limit, adding drops the oldest.
 */
public class LimitedQueue<E> extends LinkedList<E> {
    private final int limit;

    public LimitedQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E item) {
        super.add(item);
        while (size() > limit) super.remove();
        return true;
    }
}
