/*
 * Stand-in for the Mobile Ads SDK's AdRequest (play-services-ads, which no registry here serves):
 * a request for an ad. No ad service is here, so every request ends unfilled.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
