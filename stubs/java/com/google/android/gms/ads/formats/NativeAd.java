/*
 * Stand-in for the Mobile Ads SDK's NativeAd (play-services-ads, which no registry here serves).
 * No ad service is here, so no native ad is ever made; the types are what the feed's ad cells
 * are written against.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
