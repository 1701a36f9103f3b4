package com.talrato.moment.rest.api;

import android.util.Pair;

import com.talrato.moment.sdk.ResponseHandler;

import java.util.List;

/**
 * The older sticker market's catalogue calls. The newer server keeps no sticker market (its
 * categories and featured banners), so these calls fail, as a request that reached no server
 * does.
 */
public class ApiClient {
  private static final ApiClient instance = new ApiClient();

  public static ApiClient getInstance() {
    return instance;
  }

  /** The market's sticker categories. */
  public void getCategories(ResponseHandler<?> callback) {
    ApiCall.unanswered("market/categories").enqueue((ResponseHandler) callback);
  }

  /** The market's featured banners (package id and picture). */
  public static ApiCall<List<Pair<String, String>>> getFeaturedBanners() {
    return ApiCall.unanswered("market/banners");
  }
}
