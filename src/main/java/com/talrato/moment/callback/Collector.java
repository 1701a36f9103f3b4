/*
 * Describes a collect step: supplier makes the container, accumulator adds elements, finisher may
 * be null.
 */
package com.talrato.moment.callback;

import com.google.common.base.Function;
import com.google.common.base.Supplier;

public interface Collector<T, A, R> {
	Supplier<A> supplier();
	PairConsumer<A, T> accumulator();
	Function<A, R> finisher();
}
