package com.talrato.moment.base;

/**
 * Follows a TalratoFragment's view (setLifecycleListener) and is started and stopped with the
 * page that holds it.
 */
public interface LifecycleListener {
	default void onFragmentViewCreated(TalratoFragment fragment) {
	}

	default void onFragmentViewDestroyed() {
	}

	default void start() {
	}

	default void stop() {
	}
}
