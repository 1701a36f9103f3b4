package com.talrato.moment.util;

import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseHandler;

/**
 * The older inbox's picture transfers: a mail's preview and its full picture going up to the
 * older mail server. No newer server path takes them, so each upload fails, as a request that
 * reached no server does, and the callback hears that.
 */
public class FaceLoader {

  public static void uploadPreview(String uri, ResponseHandler<?> callback) {
    ApiCall.unanswered("mail/upload_preview").enqueue((ResponseHandler) callback);
  }

  public static void uploadResource(String uri, ResponseHandler<?> callback) {
    ApiCall.unanswered("mail/upload_resource").enqueue((ResponseHandler) callback);
  }
}
