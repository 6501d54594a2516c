// Stand-in for the unserved Google Mobile Ads library (play-services-ads): com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, as no ad is ever fetched.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
