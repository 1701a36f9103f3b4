/*
 * Stand-in for Stripe's Stripe client (stripe-android): card payments go through Stripe's
 * servers, which can't be reached from this machine, so no card can be tokenized: createToken
 * checks the card and then ends in onError, on the main thread; nothing is ever paid.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

import java.io.IOException;

public class Stripe {
    private final String publishableKey;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public void createToken(Card card, TokenCallback callback) {
        Exception error = publishableKey == null || publishableKey.isEmpty()
                ? new IllegalArgumentException("Invalid Publishable Key: You must use a valid publishable key to create a token.")
                : !card.validateCard()
                ? new IllegalArgumentException("Your card's details are invalid.")
                : new IOException("Stripe can't be reached from this machine: no card can be tokenized.");
        main.post(() -> callback.onError(error));
    }
}
