package com.talrato.moment.service.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.SkuDetails;
import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.model.PurchaseItem;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.resource.SkuItem;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.widget.AlertBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The older market's purchases (ServiceLocator's purchases and purchaseManager). Packs of points
 * are bought through the app's billing as the points store buys them (PurchaseManager): the points
 * come once the server has checked the receipt, which then counts as the older bank's verified
 * purchase. A sticker package is paid with points, which the server takes; the newer server sells
 * no sticker packages, so that call fails as a request that reached no server does.
 */
public class MarketPurchases {
  private final Map<String, SkuDetails> skus = new ConcurrentHashMap<>();

  private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      ServiceLocator.getInstance(context).wallet.addCoins(intent.getIntExtra("data", 0));
      LocalBroadcasts.sendLocal(context, new Intent("com.talrato.moment.VerifyPurchaseIap").putExtra("result", true));
    }
  };

  private static final MarketPurchases instance = new MarketPurchases();
  private boolean listening;

  private MarketPurchases() {
  }

  /** The one instance (ServiceLocator's purchases, the older app's billing). */
  public static MarketPurchases get() {
    return instance;
  }

  // the bank hears of verified points from the first query or purchase on
  private synchronized PurchaseManager billing() {
    if (!listening) LocalBroadcasts.register(ApplicationLoader.appContext, pointsReceiver, "com.talrato.moment.PointsPurchased");
    listening = true;
    return ServiceManager.getInstance(ApplicationLoader.appContext).notifications;
  }

  /** The packs of points that the store offers; the consumer hears only of a query that worked. */
  public void queryItems(ValueConsumer<List<PurchaseItem>> consumer) {
    billing().querySkuDetails(list -> {
      List<PurchaseItem> items = new ArrayList<>();
      for (SkuDetails sku : list) {
        skus.put(sku.getSku(), sku);
        items.add(new PurchaseItem(sku.getSku(), sku.getTitle(), sku.getPrice()));
      }
      consumer.accept(items);
    });
  }

  /** The older bank's products of these ids, as the store details them. */
  public void querySkuDetails(List<String> ids, ValueConsumer<List<SkuItem>> consumer) {
    billing().querySkuDetails(ids, list -> {
      List<SkuItem> items = new ArrayList<>();
      for (SkuDetails sku : list) items.add(new SkuItem(sku));
      consumer.accept(items);
    });
  }

  public void purchase(Activity activity, SkuItem item) {
    billing().launchPurchaseFlow(activity, item.details);
  }

  /** Starts the billing flow for a pack of points that queryItems listed. */
  public void purchase(Activity activity, String itemId) {
    SkuDetails sku = skus.get(itemId);
    if (sku != null) billing().launchPurchaseFlow(activity, sku);
  }

  /**
   * Buys the package with the user's points; with too few points, needPoints is told (the pages
   * open the bank). A bought package is announced as ProductPurchased.
   */
  public void purchase(Activity activity, StickerPackage sp, ValueConsumer<Void> needPoints) {
    if (sp.info.price > UserSession.coins) {
      needPoints.accept(null);
      return;
    }
    ApiCall.<Boolean>unanswered("sticker/purchase").enqueue(new ResponseHandler<Boolean>() {
      @Override
      public void onResult(Boolean bought) {
        if (!bought) return;
        sp.purchased = true;
        ServiceLocator.getInstance(activity).wallet.addCoins(-sp.info.price);
        LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.ProductPurchased").putExtra("data", sp));
      }

      @Override
      public void failWith(ResponseException e) {
        AlertBuilder.showError(activity);
      }
    });
  }
}
