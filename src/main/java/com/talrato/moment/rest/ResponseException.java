/*
 * Exception built from a cause or a message that can carry any event object; getEvent casts it
 * unchecked to the caller's type, so a mismatch surfaces as ClassCastException at the caller's
 * assignment.
 */
package com.talrato.moment.rest;

public class ResponseException extends Exception {
	private Object event;
	
	public ResponseException(Throwable t) {
		super(t);
	}

	public ResponseException(String s) {
		super(s);
	}
	
	public void setEvent(Object e) {
		this.event = e;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getEvent() {
		return (T) this.event;
	}
}
