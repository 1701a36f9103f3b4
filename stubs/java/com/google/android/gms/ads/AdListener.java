/*
 * Stand-in for the Mobile Ads SDK's AdListener (play-services-ads, which no registry here serves):
 * the callbacks of an ad view; each does nothing unless the app overrides it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
