// Stand-in for the Google Mobile Ads NativeAdOptions, written for this project: an empty options
// object, made only through its Builder.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
