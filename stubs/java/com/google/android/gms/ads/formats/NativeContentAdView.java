/*
 * Stand-in for the Mobile Ads SDK's NativeContentAdView (play-services-ads, which no registry here
 * serves): the view of a content ad and its field views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        this(context, null);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogoView(View view) {
        setAsset("logo", view);
    }

    public View getLogoView() {
        return getAsset("logo");
    }

    public void setAdvertiserView(View view) {
        setAsset("advertiser", view);
    }

    public View getAdvertiserView() {
        return getAsset("advertiser");
    }
}
