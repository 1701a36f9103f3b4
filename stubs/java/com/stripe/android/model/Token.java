/*
 * Stand-in for Stripe's Token (stripe-android; see com.stripe.android.Stripe): a tokenized card.
 * Stripe can't be reached here, so none is ever made.
 */
package com.stripe.android.model;

public final class Token {
    private final String id;

    private Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
