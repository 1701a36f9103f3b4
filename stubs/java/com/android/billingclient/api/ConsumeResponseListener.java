/*
 * Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient:billing, which no registry here serves
 * and which needs the Play Store on a device). See BillingClient.
 */
package com.android.billingclient.api;


public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
