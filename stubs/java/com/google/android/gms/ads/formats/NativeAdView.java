/*
 * Stand-in for the Mobile Ads SDK's native ad views (play-services-ads, which no registry here
 * serves): a frame that knows which of its children shows which field of the ad it holds.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class NativeAdView extends FrameLayout {
    private final Map<String, View> assets = new HashMap<>();
    private NativeAd ad;

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setAsset(String name, View view) {
        assets.put(name, view);
    }

    View getAsset(String name) {
        return assets.get(name);
    }

    public void setNativeAd(NativeAd ad) {
        this.ad = ad;
    }

    public void setHeadlineView(View view) {
        setAsset("headline", view);
    }

    public View getHeadlineView() {
        return getAsset("headline");
    }

    public void setBodyView(View view) {
        setAsset("body", view);
    }

    public View getBodyView() {
        return getAsset("body");
    }

    public void setImageView(View view) {
        setAsset("image", view);
    }

    public View getImageView() {
        return getAsset("image");
    }

    public void setCallToActionView(View view) {
        setAsset("call_to_action", view);
    }

    public View getCallToActionView() {
        return getAsset("call_to_action");
    }
}
