// Stand-in for the unserved Google Mobile Ads library (play-services-ads): com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Receives an ad's events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
