/*
 * Two-argument callback returning nothing; Collector accumulators use it as (container, element).
 */
package com.talrato.moment.callback;

public interface PairConsumer<T, U> {
	public void accept(T first, U second);
}
