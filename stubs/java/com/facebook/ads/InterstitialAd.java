// Stand-in for Facebook Audience Network's InterstitialAd: a load always reports "no fill".
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public Config<InterstitialAdListener> buildLoadAdConfig() {
        return new Config<>();
    }

    public Config<InterstitialAdListener> buildShowAdConfig() {
        return new Config<>();
    }

    public void loadAd(Config<InterstitialAdListener> config) {
        config.reportNoFill(this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows nothing and returns false here, whatever the config.
     */
    public boolean show() {
        return false;
    }

    public boolean show(Config<InterstitialAdListener> config) {
        return false;
    }

    public void destroy() {
    }
}
