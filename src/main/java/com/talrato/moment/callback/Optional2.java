/*
 * Holds one value or none, with null meaning none: EMPTY is the single shared empty instance, and
 * of rejects null through Objects.requireNonNull, so ofNullable is the way to wrap a value that
 * may be null. Equality and hashing compare the held values, so two empties are equal.
 */
package com.talrato.moment.callback;

public final class Optional2<T> {
	private static final Optional2<?> EMPTY = new Optional2<>();
	
	private final T value;
	
	private Optional2() {
		this.value = null;
	}

	@SuppressWarnings("unchecked")
	public static<T> Optional2<T> empty() {
		// The unchecked cast is sound because EMPTY holds no value of any type.
		return (Optional2<T>)EMPTY;
	}
	
	private Optional2(T value) {
		this.value = Objects.requireNonNull(value);
	}

	public static <T> Optional2<T> of(T value) {
		return new Optional2<>(value);
	}
	
	public static <T> Optional2<T> ofNullable(T value) {
		return value == null ? empty() : of(value);
	}

	public void ifPresent(ValueConsumer<? super T> consumer) {
		if (value != null) 
			consumer.accept(value);
	}

	public T orElse(T other) {
		return value != null ? value : other;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Optional2)) {
			return false;
		}
		@SuppressWarnings("rawtypes")
		Optional2 other = (Optional2) obj;
		return Objects.equal(this.value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@Override
	public String toString() {
		return value != null ? String.format("Optional[%s]", value) : "Optional.empty";
	}
}
