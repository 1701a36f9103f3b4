package com.talrato.moment.rest.api;

/**
 * The older pages' report call: a post reported for a reason (report/post, as sdk/api's
 * ReportApi.reportFeed sends it). The call answers true once the report is taken.
 */
public class ReportApi {

  public static ApiCall<Boolean> report(String postId, String type) {
    return new ApiCall<>(com.talrato.moment.sdk.api.ReportApi.reportFeed(postId, type, ""));
  }
}
