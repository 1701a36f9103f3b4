/*
 * One-argument callback returning nothing, used by Stream.forEach and Optional2.ifPresent.
 */
package com.talrato.moment.callback;

public interface ValueConsumer<T> {
	public void accept(T value);
}
