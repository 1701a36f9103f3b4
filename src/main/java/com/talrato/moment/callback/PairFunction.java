/*
 * Two-argument function; Stream.reduce calls it as (running result, element).
 */
package com.talrato.moment.callback;

public interface PairFunction<T, U, R> {
	public R apply(T first, U second);
}
