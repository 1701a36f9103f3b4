/*
 * Stand-in for Stripe's TokenCallback (stripe-android; Stripe's servers can't be reached from this
 * machine, so Stripe is replaced here; see Stripe).
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
