package com.talrato.moment.stream;

import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * The older code's name for a stream of values (callback.Stream), which it starts with of or from
 * and ends with forEach, each or then.
 */
public class Pipeline<T> extends Stream<T> {

  private Pipeline(Iterator<? extends T> iterator) {
    super(iterator);
  }

  public static <T> Pipeline<T> of(Iterable<? extends T> iterable) {
    return new Pipeline<>((iterable != null ? iterable : Collections.<T>emptyList()).iterator());
  }

  @SafeVarargs
  public static <T> Pipeline<T> of(T... values) {
    return of(values != null ? Arrays.asList(values) : Collections.<T>emptyList());
  }

  public static <T> Pipeline<T> from(Iterable<? extends T> iterable) {
    return of(iterable);
  }

  public static <T> Pipeline<T> from(T[] values) {
    return of(values);
  }

  public void each(ValueConsumer<? super T> action) {
    forEach(action);
  }

  public void then(ValueConsumer<? super T> action) {
    forEach(action);
  }
}
