// Stand-in for the Google Mobile Ads SDK's NativeAd (not served): the stand-in loaders never
// deliver one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
