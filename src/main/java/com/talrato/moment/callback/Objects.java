package com.talrato.moment.callback;

/**
 * Null-tolerant equality, hashing and null checks used by Optional2; equal treats two nulls as
 * equal and hash maps null to 0.
 */
public final class Objects {
	public static boolean equal(Object a, Object b) {
		return (a == b) || (a != null && a.equals(b));
	}
	
	public static int hash(Object o) {
		return o == null ? 0 : o.hashCode();
	}
	
	public static <T> T requireNonNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}
	
	public static boolean nonNull(Object o) {
		return o != null;
	}
}
