/*
 * Checked exception that carries a cause, a message, or an arbitrary event object.
 */
package com.lanvalix.http;

public class ResponseException extends Exception {
	private Object event;

	public ResponseException(Throwable t) {
		super(t);
	}

	public ResponseException(String message) {
		super(message);
	}

	/**
	 * A String or Throwable argument picks the more specific constructor above, so only other
	 * objects land here; message and cause stay null.
	 */
	public ResponseException(Object e) {
		event = e;
	}

	/**
	 * Unchecked cast to the caller's target type: a mismatch fails with ClassCastException at the
	 * caller's assignment, and the result is null unless the Object constructor was used.
	 */
	@SuppressWarnings("unchecked")
	public final <T> T getEvent() {
		return (T) event;
	}

}
