// Stand-in for Facebook Audience Network's NativeAd: a load always reports "no fill", so it holds no assets.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    public Config<NativeAdListener> buildLoadAdConfig() {
        return new Config<>();
    }

    public void loadAd(Config<NativeAdListener> config) {
        config.reportNoFill(this);
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    /**
     * Sets up no click or impression tracking here; the views are ignored.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
