/*
 * Builds Collector instances for Stream.collect: each pairs a container factory with an
 * accumulator that adds one element, and none sets a finisher, so the filled container itself is
 * the result. The map collectors send every element through one merge step that computes key and
 * value with the caller's functions.
 */
package com.talrato.moment.callback;

import com.google.common.base.Function;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Collectors {
	
	public static <T> Collector<T, ?, List<T>> toList() {
		return new CollectorImpl<>(ArrayList::new, ArrayList::add);
	}
	
	public static <T> Collector<T, ?, Set<T>> toSet() {
		// A LinkedHashSet keeps first-insertion order; HashSet::add fits because LinkedHashSet
		// extends HashSet, and duplicate elements are dropped.
		return new CollectorImpl<>(LinkedHashSet::new, HashSet::add);
	}
	
	public static <T, K, V> Collector<T, ?, Map<K, V>> toMap(Function<? super T, ? extends K> keyFn, Function<? super T, ? extends V> valueFn) {
		return toMap(keyFn, valueFn, Collectors.<K, V>hashMapSupplier());
	}
	
	public static <T, K, V, M extends Map<K,V>> Collector<T, ?, M> toMap(Function<? super T, ? extends K> keyFn, Function<? super T, ? extends V> valueFn, Supplier<M> mapSupplier) {
		return new CollectorImpl<T, M, M>(mapSupplier, (m, t) -> mergeEntry(keyFn, valueFn, m, t));
	}
	
	// An existing value wins over a new one for the same key; a null value removes the key
	@SuppressWarnings("unchecked")
	private static void mergeEntry(Function keyFn, Function valueFn, Map m, Object t) {
		Object key = keyFn.apply(t);
		Object value = valueFn.apply(t);
		Object oldValue = m.get(key);
		// Example: key "a" with values 1 then 2 keeps 1, because the second put writes the old
		// value back.
		Object newValue = (oldValue != null) ? oldValue : value;
		if (newValue == null) m.remove(key);
		else m.put(key, newValue);
	}
	
	/**
	 * Typed helper so toMap can pass the HashMap constructor as a Supplier<Map<K, V>>.
	 */
	private static <K, V> Supplier<Map<K, V>> hashMapSupplier() {
		return HashMap::new;
	}
	
	private static final class CollectorImpl<T, A, R> implements Collector<T, A, R> {
		private final Supplier<A> supplier;
		private final PairConsumer<A, T> accumulator;
		private final Function<A, R> finisher;
		
		public CollectorImpl(Supplier<A> supplier, PairConsumer<A, T> accumulator) {
			// With no finisher, Stream.collect returns the container as the result.
			this(supplier, accumulator, null);
		}
		
		public CollectorImpl(Supplier<A> supplier, PairConsumer<A, T> accumulator, Function<A, R> finisher) {
			this.supplier = supplier;
			this.accumulator = accumulator;
			this.finisher = finisher;
		}

		@Override
		public Supplier<A> supplier() {
			return supplier;
		}

		@Override
		public PairConsumer<A, T> accumulator() {
			return accumulator;
		}

		@Override
		public Function<A, R> finisher() {
			return finisher;
		}
	}
}
