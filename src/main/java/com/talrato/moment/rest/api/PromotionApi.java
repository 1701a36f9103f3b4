package com.talrato.moment.rest.api;

import com.talrato.moment.rest.model.PromotionEvent;
import com.talrato.moment.rest.model.PromotionEventResult;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.List;

/**
 * The older free-coin promotions (the redeem page's events and their claims). The newer server
 * keeps no such promotions, so these calls fail, as a request that reached no server does.
 */
public class PromotionApi {

  /** The promotion events open to the user, with their state. */
  public static void getPromotions(ResponseHandler<List<PromotionEvent>> callback) {
    ApiCall.<List<PromotionEvent>>unanswered("promotion/list").enqueue(callback);
  }

  /** Claims the coins of a completed promotion. */
  public static void claimPromotion(String id, ResponseHandler<PromotionEventResult> callback) {
    ApiCall.<PromotionEventResult>unanswered("promotion/claim").enqueue(callback);
  }
}
