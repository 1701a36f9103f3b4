package com.talrato.moment.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * It generates unique IDs among objects in same runtime. (So it doesn't support synchronization
 * across different processes or runtime.) The value is an int that increases monotonically.
 */
public class IdGenerator {
  private static final AtomicInteger counter = new AtomicInteger();
  public static int nextId() {
    return counter.incrementAndGet();
  }
}
