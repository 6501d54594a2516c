// Stand-in for the unserved Google Mobile Ads library (play-services-ads): com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

/**
 * An ad's size in dp (-1 full width, -2 automatic height); nothing reads it, as no ad is shown.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public AdSize(int width, int height) {
    }
}
