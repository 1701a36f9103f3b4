/*
 * Stand-in for the Mobile Ads SDK's NativeContentAd (play-services-ads, which no registry here
 * serves): the fields of a content ad. None is ever made here (no ad service).
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public abstract Image getLogo();

    public abstract List<Image> getImages();
}
