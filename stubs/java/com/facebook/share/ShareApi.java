/*
 * Stand-in for the Facebook SDK's ShareApi (see com.facebook.FacebookSdkStandIn): sharing through
 * Facebook's Graph API, which can't be reached here, so every share ends with an error.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) callback.onError(new FacebookException("Facebook can't be reached to share " + content.getContentUrl()));
    }
}
