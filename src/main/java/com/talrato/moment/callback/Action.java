/*
 * Callback taking no arguments and returning nothing, run through call().
 */
package com.talrato.moment.callback;

public interface Action {
	void call();
}
