/*
 * Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient:billing, which no registry here serves
 * and which needs the Play Store on a device). See BillingClient.
 */
package com.android.billingclient.api;


public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
