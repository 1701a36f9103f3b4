package com.talrato.moment.service.core;

/**
 * The ads that the older feed shows between its posts (ServiceLocator.ads): the native ads loaded
 * for their unit ids, and the side of a banner. Nothing here loads a native ad (the ad network is
 * a stand-in that never fills).
 */
public class FeedAds {

  /** The native ad loaded for the unit; none is. */
  public Object getNativeAd(String unitId) {
    return null;
  }

  /** The side of the square banner, in dp: the medium rectangle's width. */
  public int getAdSize() {
    return 300;
  }
}
