// Stand-in for the Google Mobile Ads AdLoader, written for this project: no ad service is
// reached, so every request fails at once, synchronously, through the AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Requests one ad; the listener hears onAdFailedToLoad(no fill) before this returns. */
    public void loadAd(AdRequest request) {
        failRequest();
    }

    /**
     * Requests a batch of ads; the whole batch fails with one onAdFailedToLoad callback, and
     * isLoading() is already false then, so callers waiting for the end of the batch see it end.
     */
    public void loadAds(AdRequest request, int count) {
        failRequest();
    }

    /** Requests end before loadAd/loadAds return, so no request is ever in progress. */
    public boolean isLoading() {
        return false;
    }

    private void failRequest() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Takes what a real loader would need; only the AdListener is kept, as no ad ever loads. */
    public static final class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
