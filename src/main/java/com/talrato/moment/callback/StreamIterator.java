/*
 * Base for Stream's iterators; remove always throws, so these iterators never remove from a
 * source.
 */
package com.talrato.moment.callback;

import java.util.Iterator;

abstract class StreamIterator<T> implements Iterator<T> {
  @Override
  public void remove() {
    throw new UnsupportedOperationException("remove not supported");
  }
}
