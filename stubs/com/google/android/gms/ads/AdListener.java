// Stand-in for the Google Mobile Ads AdListener, written for this project: there is no ad
// service here, so only the callbacks the app overrides exist, and they do nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** No ad is ever shown, so nothing calls this; it stays for the app's overrides. */
    public void onAdClosed() {
    }

    /** Called once for every load request, since no ad can load here. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
