/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing, which no registry here serves
 * and which needs the Play Store on a device). See BillingClient.
 */
package com.android.billingclient.api;


import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
