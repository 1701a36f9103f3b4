package com.talrato.moment.base;

/**
 * Handed a value when it is ready or changed.
 */
public interface ValueCallback<T> {
	void onValue(T value);
}
