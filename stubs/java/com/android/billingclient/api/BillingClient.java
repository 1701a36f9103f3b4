/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, which no registry
 * here serves and which needs the Play Store on a device). A store that is always reachable and
 * never paid: it lists the products asked for (id and type; it knows no price), but a purchase
 * flow ends unpaid (USER_CANCELED, nothing bought), and nothing is owned. Only test code may make
 * a purchase go through, with TestStore.payNext. Listeners hear on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** For tests only: the app's code never calls this. */
    public static final class TestStore {
        private static final List<String> paidNext = new ArrayList<>();

        private TestStore() {
        }

        /** The next purchase flow for sku ends paid. */
        public static synchronized void payNext(String sku) {
            paidNext.add(sku);
        }

        static synchronized boolean takePaid(String sku) {
            return paidNext.remove(sku);
        }
    }

    private static final List<Purchase> owned = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).put("title", sku).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** Ends unpaid, unless a test asked for this product to be paid. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        if (params.skuDetails == null) return BillingResponse.DEVELOPER_ERROR;
        String sku = params.skuDetails.getSku();
        if (!TestStore.takePaid(sku)) {
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
            return BillingResponse.OK;
        }
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.test-" + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString(), "");
            synchronized (owned) {
                owned.add(purchase);
            }
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, bought));
            return BillingResponse.OK;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        synchronized (owned) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        boolean removed;
        synchronized (owned) {
            removed = owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        }
        int code = removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(code, purchaseToken));
    }
}
