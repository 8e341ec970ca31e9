// Stand-in for AdMob's AdListener (the ad SDK is not served); the LoadAdError failure also reaches
// the older int form.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
        onAdFailedToLoad(adError.getCode());
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
