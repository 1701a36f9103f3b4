package com.talrato.moment.base.edittext;

/**
 * Told when the keyboard of a BackableEditText that is being edited goes away, as the back key
 * does.
 */
public interface FallbackListener {
	void onFallback();
}
