package com.talrato.moment.util;

/**
 * How an older page is added over another (FragmentHelper.addFragment): hidden at first or not,
 * on the back stack or not, sliding in or not; the commit never fails for saved state.
 */
public class TransitionOptions extends FragmentHelper.TransactionOptions {
	public TransitionOptions(boolean hidden, boolean addToBackStack, boolean animated) {
		super(hidden, true, addToBackStack, animated);
	}
}
