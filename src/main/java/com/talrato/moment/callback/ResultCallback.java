package com.talrato.moment.callback;

/**
 * Callback that is handed the result of some work when it is done.
 */
public interface ResultCallback<T> {
	void onResult(T result);
}
