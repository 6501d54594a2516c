// Stand-in for the unserved admobadapter library: com.clockbyte.admobadapter.expressads.AdViewWrappingStrategyBase.
package com.clockbyte.admobadapter.expressads;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * How an ad row's view is built around its NativeExpressAdView. The stand-in wrapper places no
 * ads, so it never calls these.
 */
public abstract class AdViewWrappingStrategyBase {

    @NonNull
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    protected abstract void recycleAdViewWrapper(@NonNull ViewGroup wrapper, @NonNull NativeExpressAdView adView);

    protected abstract void addAdViewToWrapper(@NonNull ViewGroup wrapper, @NonNull NativeExpressAdView adView);
}
