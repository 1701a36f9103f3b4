package com.talrato.moment.base;

import com.google.common.base.Predicate;
import com.talrato.moment.callback.ValueConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the latest result of some work that may still be running. An action given to whenReady
 * runs at once when the held result passes its test, otherwise on the first later set() whose
 * result does, on the thread that calls set().
 */
public class ResultHolder<T> {
  private T value;
  private final List<Waiting<T>> waiting = new ArrayList<>();

  private static class Waiting<T> {
    final Predicate<? super T> ready;
    final ValueConsumer<T> action;

    Waiting(Predicate<? super T> ready, ValueConsumer<T> action) {
      this.ready = ready;
      this.action = action;
    }
  }

  public void set(T newValue) {
    List<Waiting<T>> due = new ArrayList<>();
    synchronized (this) {
      value = newValue;
      for (Iterator<Waiting<T>> it = waiting.iterator(); it.hasNext(); ) {
        Waiting<T> w = it.next();
        if (w.ready.apply(newValue)) {
          due.add(w);
          it.remove();
        }
      }
    }
    for (Waiting<T> w : due) w.action.accept(newValue);
  }

  public void whenReady(Predicate<? super T> ready, ValueConsumer<T> action) {
    T current;
    synchronized (this) {
      current = value;
      if (!ready.apply(current)) {
        waiting.add(new Waiting<>(ready, action));
        return;
      }
    }
    action.accept(current);
  }
}
