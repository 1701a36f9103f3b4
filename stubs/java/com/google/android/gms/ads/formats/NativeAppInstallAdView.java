/*
 * Stand-in for the Mobile Ads SDK's NativeAppInstallAdView (play-services-ads, which no registry
 * here serves): the view of an app install ad and its field views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        this(context, null);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        setAsset("icon", view);
    }

    public View getIconView() {
        return getAsset("icon");
    }

    public void setStarRatingView(View view) {
        setAsset("star_rating", view);
    }

    public View getStarRatingView() {
        return getAsset("star_rating");
    }

    public void setPriceView(View view) {
        setAsset("price", view);
    }

    public View getPriceView() {
        return getAsset("price");
    }

    public void setStoreView(View view) {
        setAsset("store", view);
    }

    public View getStoreView() {
        return getAsset("store");
    }
}
