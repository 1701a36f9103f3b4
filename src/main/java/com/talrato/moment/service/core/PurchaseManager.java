/*
 * Connects to the Play billing service, turns purchase results into server-verified point grants,
 * and then consumes each purchase so it can be bought again. Billing starts only after the
 * API-ready broadcast; completed purchases go from onPurchasesUpdated through verifyPurchase to
 * consumePurchase. Each order's progress is stored in the "iap" preferences by order id (1 bought,
 * 2 verified, 3 consumed, -1 rejected), so restorePendingPurchases can pick up an order where it
 * stopped. The test mode changes this path: it can fake a purchase, verify twice, or skip
 * consumption.
 */
package com.talrato.moment.service.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PointsApi;
import com.talrato.moment.sdk.model.PointsResult;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.FeedbackReporter;
import com.talrato.moment.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class PurchaseManager extends SessionBase implements com.android.billingclient.api.PurchasesUpdatedListener {
  private static final String TAG = "f";

  private com.android.billingclient.api.BillingClient billingClient;
  private final BroadcastReceiver apiReadyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The receiver removes itself before doing anything else, so a repeated ready broadcast
      // cannot start a second connection.
      unregisterReceiver(this);

      if (!billingClient.isReady()) {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(int responseCode) {
            // Only a successful setup (code 0) replays owned purchases; on any other code or on
            // disconnect nothing is retried here.
            if (responseCode == 0) {
              restorePendingPurchases();
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
          }
        });
      }
    }
  };

  /**
   * Read once when the object is built and changed later only through setMode, which also writes
   * it back to the preferences.
   */
  private int mode = AppPrefs.getInstance(getContext()).getIapTestMode();

  // region service interface

  public PurchaseManager(ServiceManager owner) {
    super(owner);
  }

  @Override
  public void onStart() {
    // Only the client is built here; the connection itself waits for the ready broadcast
    // registered next.
    billingClient = com.android.billingclient.api.BillingClient.newBuilder(getContext()).setListener(this).build();

    registerReceiver(apiReadyReceiver, "com.talrato.moment.ApiReady");
  }

  @Override
  public void onStop() {
    unregisterReceiver(apiReadyReceiver);
    billingClient.endConnection();
  }

  @Override
  public void onReset() {

  }

  // endregion

  // region implements PurchasesUpdatedListener

  @Override
  public void onPurchasesUpdated(int responseCode, List<Purchase> purchasesList) {
    Logger.debug(TAG, "onPurchasesUpdated: " + responseCode + " > " + purchasesList);

    switch (responseCode) {
    case 7: // item already owned
      // An already-owned item means an earlier order was never consumed, so the retry button
      // replays owned purchases. Mode 3 keeps tokens unconsumed on purpose, so it gets no dialog.
      if (mode != 3) showOrderProcessingDialog(() -> restorePendingPurchases());
      break;
    case 0: // ok
      LoadingDialog.showProcessing(ApplicationLoader.currentActivity);

      // Each purchase is marked state 1 before verification, so an interrupted order is still
      // known to restorePendingPurchases.
      Stream.fromIterable(purchasesList).forEach(p -> onPurchaseSucceeded(p));

      // Mode 2 runs the whole verification twice, each run with its own total and countdown.
      // The loading dialog's dismiss and the points broadcast can therefore fire twice.
      for (int count = (mode == 2 ? 2 : 1), i = 0; i < count; ++i) {
        processPurchases(purchasesList, LoadingDialog::dismiss);
      }
      break;
    default:
      break;

    case -1: // service disconnected
    case 2: // service unavailable
      // 網路問題
      ToastUtils.showNoNetworkError(getContext());
      break;
    }
  }

  // endregion implements PurchaseListener

  private void onPurchaseSucceeded(Purchase purchase) {
    savePurchaseState(purchase, 1);
  }

  // 控制是不是要真的要打
  public int getMode() {
    return mode;
  }

  // 0 - normal
  // 1 - fake purchase, no billing flow
  // 2 - double verify (server)
  // 3 - do not consume tokens
  public void setMode(int mode) {
    this.mode = mode;
    AppPrefs.getInstance(getContext()).setIapTestMode(mode);
  }

  /**
   * A null or empty list returns before the countdown is made, so c is never called for it.
   */
  private void processPurchases(List<Purchase> purchases, ValueConsumer<Boolean> c) {
    AtomicInteger total = new AtomicInteger();
    if (purchases == null || purchases.isEmpty()) return;

    // The countdown is sized to the purchase count, and each verification result counts it down
    // once. For example, two purchases worth 100 and 50 points give a total of 150 when
    // notifyPointsGranted runs.
    Countdown countdown = new Countdown(purchases.size()).setCallback(() -> notifyPointsGranted(total, c));

    Stream.fromIterable(purchases).forEach(p -> grantPointsFor(total, countdown, p));
  }

  /**
   * The broadcast and the rewards refresh happen only when the total is above zero, but c is
   * called with true either way.
   */
  private void notifyPointsGranted(AtomicInteger total, ValueConsumer c) {
    int pt = total.get();
    if (pt > 0) {
      sendBroadcast(new Intent("com.talrato.moment.PointsPurchased").putExtra("data", pt));

      owner.settings.queryUserRewards(false);
    }

    if (c != null) c.accept(true);
  }

  private void grantPointsFor(AtomicInteger total, Countdown countdown, Purchase p) {
    verifyPurchase(p).then(new ResponseHandler<Integer>() {
      @Override
      public void onResult(Integer points) {
        // Zero or negative results are not added, yet they still count down, so the batch can
        // finish.
        if (points > 0) total.addAndGet(points);
        countdown.countDown(); // 結束計數
      }
    });
  }

  /**
   * The returned handler completes with the point count only on a successful response.
   */
  private ResponseHandler<Integer> verifyPurchase(Purchase p) {
    return PointsApi.verifyReceipt(p).then(new ResponseHandler<PointsResult>() {
      @Override
      public void onResult(PointsResult response) {
        if (response.success) {
          // The state is saved as 2 before consuming, so if consumption fails, a later restore
          // only consumes and does not verify again.
          savePurchaseState(p, 2);
          consumePurchase(p);

          complete(response.points);
        }
      }

      @Override
      public void failWith(ResponseException e) {
        super.failWith(e);

        Object payload = e.getPayload();
        // A server error with code 8 marks the order -1. Any other failure leaves its state as it
        // was, so a later restore verifies it again.
        if (payload instanceof ErrorResponse && ((ErrorResponse) payload).code == 8) {
          savePurchaseState(p, -1);
        }
      }
    });
  }

  // endregion

  // region Google Play Billing Service interface

  public void launchPurchaseFlow(Activity activity, com.android.billingclient.api.SkuDetails skuDetails) {
    // Mode 1 skips the billing flow and sends a fixed sample purchase straight to server
    // verification. Its result is not used to grant points here.
    if (mode == 1) {
      try {
        verifyPurchase(new Purchase("{" + "\"orderId\":\"GPA.6666-0096-1234-91271\"," + "\"packageName\":\"com.framy.moment\","
            + "\"productId\":\"com.framy.points001\"," + "\"purchaseTime\":1551855531105," + "\"purchaseState\":0," + "\"purchaseToken\":\""
            + "idfbfhpgijcpedjkohodcenn.AO-J1OwFQ8PAuKAX27lr9_8klH_FCu8R34AV-Uljuix6LereNfvvpH49DdJF6IH0eCZf1ADW2TR420tl_gWAQ7Cq7K6C-GvcyG4w1xC5G1DdJEtcrhTy0J4qn2g7qOptUAGm8N_L08aM"
            + "\"" + "}", "fake"));
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return;
    }

    // The billing flow starts only after the network check passes; the result comes back through
    // onPurchasesUpdated.
    NetworkUtils.checkNetworkThen(getContext(), () -> launchBillingFlow(activity, skuDetails));
  }

  private void launchBillingFlow(Activity activity, com.android.billingclient.api.SkuDetails skuDetails) {
    com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

    billingClient.launchBillingFlow(activity, flowParams);
  }

  public void querySkuDetails(ValueConsumer<List<com.android.billingclient.api.SkuDetails>> c) {
    // The product ids come from the sku_list string array resource and are queried as in-app
    // items.
    List<String> skuList = Arrays.asList(getContext().getResources().getStringArray(R.array.sku_list));

    SkuDetailsParams params = SkuDetailsParams.newBuilder()
        .setSkusList(skuList)
        .setType("inapp")
        .build();

    billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> onSkuDetailsResult(c, responseCode, skuDetailsList));
  }

  // the older bank's query, of the products it names
  public void querySkuDetails(List<String> skuList, ValueConsumer<List<com.android.billingclient.api.SkuDetails>> c) {
    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build();
    billingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> onSkuDetailsResult(c, responseCode, skuDetailsList));
  }

  @SuppressWarnings("unchecked")
  private static void onSkuDetailsResult(ValueConsumer c, int responseCode, List skuDetailsList) {
    // On any failure or null list the consumer is not called at all, so callers get no error
    // signal.
    if (responseCode == 0 && skuDetailsList != null)
      c.accept(skuDetailsList);
  }

  // endregion

  // region consume purchases

  private void restorePendingPurchases() {
    // Asks the client for the in-app purchases it currently holds, so the result can include
    // orders this class has already finished with.
    List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
    Logger.warn(TAG, "queryPendingPurchases: " + purchases);

    Stream.fromIterable(purchases).forEach(p -> handlePendingPurchase(p));
  }

  private void handlePendingPurchase(Purchase purchase) {
    // State 2 means verified but not yet consumed, so only consumption is left. Any other state,
    // including 0 for an unknown order, goes through verification, which also consumes on success.
    if (getPurchaseState(purchase) == 2) consumePurchase(purchase);
    else verifyPurchase(purchase);
  }

  private void consumePurchase(Purchase purchaseResult) {
    // In mode 3 purchases stay owned, so the state stays at 2 and each restore tries to consume
    // them again.
    if (mode == 3) return;

    billingClient.consumeAsync(purchaseResult.getPurchaseToken(),
        (responseCode, outToken) -> onConsumeResponse(purchaseResult, responseCode, outToken));
  }

  private void onConsumeResponse(Purchase p, int c, String s) {
    Logger.warn(TAG, "consume: " + c + ", " + s);

    // Responses other than 0 and 8 leave the state unchanged, so the order is tried again on the
    // next restore.
    switch (c) {
    case 0: // ok
      savePurchaseState(p, 3);
      break;
    case 8: // item not owned
      savePurchaseState(p, -1);
      break;
    }
  }

  // endregion

  // region user interface

  public void showOrderProcessingDialog(Action onRetryClick) {
    // Any progress dialog is closed first so the choice is not hidden behind it.
    LoadingDialog.dismiss();

    new AlertDialog.Builder(ApplicationLoader.currentActivity)
        .setMessage(R.string.order_is_being_processed)
        .setPositiveButton(R.string.try_again, (dialog, which) -> onRetryClicked(onRetryClick, dialog, which))
        .setNegativeButton(R.string.contact_us, (dialog, which) -> onContactClicked(dialog, which))
        .create().show();
  }

  private static void onRetryClicked(Action onRetry, DialogInterface dialog, int which) {
    Logger.debug(TAG, "showRetryDialog: positive");

    if (onRetry != null) onRetry.call();
  }

  private static void onContactClicked(DialogInterface dialog, int which) {
    FeedbackReporter.show(ApplicationLoader.currentActivity);
  }

  // endregion

  // region purchase state

  private void savePurchaseState(Purchase p, int value) {
    // The value is written with apply, so it is saved in the background, and a read made right
    // after sees the new value from the in-memory preferences.
    getContext().getSharedPreferences("iap", Context.MODE_PRIVATE).edit()
        .putInt(p.getOrderId(), value)
        .apply();
  }

  private int getPurchaseState(Purchase p) {
    return getContext().getSharedPreferences("iap", Context.MODE_PRIVATE).getInt(p.getOrderId(), 0);
  }

  // endregion
}
