// Stand-in for the unserved Google Mobile Ads library (play-services-ads): com.google.android.gms.ads.MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Nothing to set up, as no ad is ever fetched.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
