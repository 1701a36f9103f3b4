/*
 * Lazy, single-pass pipeline over one Iterator: each intermediate method wraps the current
 * iterator in a new StreamIterator and returns a new Stream, and forEach, reduce, collect and
 * count drain it. A derived stream reads the same underlying iterator as its parent, so a stream
 * is consumed once, and reusing it sees only what remains. sorted reads its whole source at once.
 * The list, map, iterable and array factories treat null as empty.
 */
package com.talrato.moment.callback;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Stream<T> {

  private final Iterator<? extends T> iterator;

  protected Stream(Iterator<? extends T> iterator) {
    this.iterator = iterator;
  }
  
  private Stream(Iterable<? extends T> iterable) {
    this(iterable.iterator());
  }

  public Stream<T> filter(final Predicate<? super T> predicate) {
    // A null predicate passes every element through by returning this same stream.
    if (predicate == null) return this;
    return new Stream<>(new StreamIterator<T>() {
      private T next;

      @Override
      public boolean hasNext() {
        // hasNext does the filtering: it pulls source elements until one passes and keeps it in
        // next, so each next() must follow a hasNext() call.
        while (iterator.hasNext()) {
          next = iterator.next();
          if (predicate.apply(next)) return true;
        }
        return false;
      }

      @Override
      public T next() {
        return next;
      }
    });
  }

  public <R> Stream<R> map(final Function<? super T, ? extends R> mapper) {
    return new Stream<>(new StreamIterator<R>() {
      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public R next() {
        // mapper runs lazily, once per element, when next() is called.
        return mapper.apply(iterator.next());
      }
    });
  }

  public <R> Stream<R> flatMap(final Function<? super T, ? extends Stream<? extends R>> flatMapper) {
    return new Stream<>(new StreamIterator<R>() {
      @SuppressWarnings("unchecked")
      private Iterator<? extends R> currentIterator;
      private R next;

      @Override
      public boolean hasNext() {
        // First drain the current inner stream, then pull outer values until one maps to a
        // non-empty inner stream; a null inner stream is skipped. Example: outer [1, 2, 3] mapping
        // to [a], [], [b, c] yields a, b, c.
        if (currentIterator != null && currentIterator.hasNext()) {
          next = currentIterator.next();
          return true;
        }

        while (iterator.hasNext()) {
          if (currentIterator == null || !currentIterator.hasNext()) {
        	T value = iterator.next();
            Stream<? extends R> stream = (Stream<? extends R>) flatMapper.apply(value);
            if (stream != null) currentIterator = stream.iterator;
          }
          if (currentIterator != null && currentIterator.hasNext()) {
            next = currentIterator.next();
            return true;
          }
        }
        return false;
      }

      @Override
      public R next() {
        return next;
      }
    });
  }

  public Stream<T> sorted(java.util.Comparator<? super T> comparator) {
    // Eager: the source is read into a list and sorted here at call time; Collections.sort is
    // stable, so equal elements keep source order.
    java.util.List<T> sorted = Lists.newArrayList();
    while (iterator.hasNext()) sorted.add(iterator.next());
    java.util.Collections.sort(sorted, comparator);
    return new Stream<>(sorted);
  }

  public Stream<T> limit(final long maxSize) {
    return new Stream<>(new StreamIterator<T>() {
      private long count = 0;

      @Override
      public boolean hasNext() {
        // count rises in next(), so after maxSize elements hasNext stops without reading the
        // source further. Example: limit(2) over [a, b, c] reads only a and b.
        return (count < maxSize) && iterator.hasNext();
      }

      @Override
      public T next() {
        count++;
        return iterator.next();
      }
    });
  }

  public void forEach(ValueConsumer<? super T> action) {
    while (iterator.hasNext()) {
      action.accept(iterator.next());
    }
  }
  
  public <R> R reduce(R identity, PairFunction<? super R, ? super T, ? extends R> accumulator) {
    while (iterator.hasNext()) {
      // identity becomes the running result; an empty stream returns it unchanged.
      identity = accumulator.apply(identity, iterator.next());
    }
    return identity;
  }
  
  /** Terminal operation */
  public <R, A> R collect(Collector<? super T, A, R> collector) {
	// One container receives every element through the accumulator, and that container itself is
	// returned, cast to R.
	A container = collector.supplier().get();
    while (iterator.hasNext()) {
      T value = iterator.next();
      collector.accumulator().accept(container, value);
    }
	
	if (collector.finisher() != null) collector.finisher().apply(container);
	
	return (R)container;
  }
  
  public long count() {
    // Counts by draining the stream, so it cannot be read afterwards.
    long size = 0;
    while (iterator.hasNext()) {
      iterator.next();
      size++;
    }
    return size;
  }
  
  public static <T extends android.database.Cursor> Stream<T> fromCursor(final T cursor) {
    return new Stream<>(new StreamIterator<T>() {
      @Override
      public boolean hasNext() {
        // moveToNext advances the cursor, so hasNext moves it a row; next() returns the same
        // cursor object, so read the row before calling hasNext again.
        return cursor.moveToNext();
      }

      @Override
      public T next() {
        return cursor();
      }

      public T cursor() {
        return cursor;
      }
    });
  }
  
  public static <T> Stream<T> fromList(final List<? extends T> list) {
    if (list == null) return new Stream<>(Collections.<T>emptyList());
    
    return new Stream<>(new StreamIterator<T>() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        // Size is checked on every call, so the list is read live by index.
        return index < list.size();
      }

      @Override
      public T next() {
        return list.get(index++);
      }

    });
  }
  
  public static <K, V> Stream<Map.Entry<K, V>> fromMap(final Map<K, V> map) {
	return new Stream<>(map != null ? map.entrySet() : Collections.<Map.Entry<K, V>>emptySet());
  }
  
  public static <T> Stream<T> fromIterable(final Iterable<? extends T> iterable) {
	return new Stream<>(iterable == null ? Collections.<T>emptyList() : iterable);
  }
  
  // Stream.of(list) streams the list's items, as fromIterable does.
  public static <T> Stream<T> of(final Iterable<? extends T> iterable) {
	return fromIterable(iterable);
  }

  public static <T> Stream<T> of(final T... values) {
    // A null array gives an empty stream; a null element inside the array is still yielded.
    if (values == null) return new Stream<>(Collections.<T>emptyList());
    
    return new Stream<>(new StreamIterator<T>() {
      private int index = 0;

      @Override
      public boolean hasNext() {
        return index < (values != null ? values.length : 0);
      }

      @Override
      public T next() {
        return values[index++];
      }

    });
  }


  private static class EmptyIterator<T> extends StreamIterator<T> {
    @Override
    public boolean hasNext() {
      return false;
    }

    @Override
    public T next() {
      return null;
    }
  }

  private static final EmptyIterator<Object> EMPTY = new EmptyIterator<>();
  
  public static Stream<Long> rangeLong(final long start, final long end) {
    return new Stream<>(new StreamIterator<Long>() {
      private long next = start;

      @Override
      public boolean hasNext() {
        // end is exclusive: rangeLong(0, 3) yields 0, 1, 2.
        return next < end;
      }

      @Override
      public Long next() {
        return next++;
      }
    });
  }

  // Yields start..end inclusive
  public static Stream<Integer> rangeInt(final int start, final int end) {
    return new Stream<>(new StreamIterator<Integer>() {
      private int next = start;
      // Computed once, so start > end gives an empty stream.
      private boolean hasNext = next <= end;
      
      @Override
      public boolean hasNext() {
        return hasNext;
      }

      @Override
      public Integer next() {
        // Reaching end closes the range inclusively. Example: rangeInt(1, 3) returns 1, 2, then
        // sees next == 3, clears hasNext and returns 3.
        if (next >= end) {
          hasNext  = false;
          return end;
        }
        return next++;
      }
    });
  }

  public static <T> Stream<T> concat(final Stream<? extends T> a, final Stream<? extends T> b) {
    final Iterator<? extends T> aIter = a.iterator;
    final Iterator<? extends T> bIter = b.iterator;

    return new Stream<>(new StreamIterator<T>() {
      @Override
      public boolean hasNext() {
        // Every element of a comes before any of b; both iterators are consumed.
        return aIter.hasNext() || bIter.hasNext();
      }

      @Override
      public T next() {
        return aIter.hasNext() ? aIter.next() : bIter.next();
      }
    });
  }
  
}
