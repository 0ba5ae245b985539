// Stand-in for the Google Mobile Ads UnifiedNativeAd, written for this project: the type of a
// native ad and its load callback. No ad ever loads here, so nothing makes one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    /** One abstract method, so Kotlin can pass a lambda for it. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
