// Stand-in for the Google Mobile Ads AdRequest, written for this project: an empty request
// object, made only through its Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code given to onAdFailedToLoad: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
