// Stand-in for Facebook Audience Network's banner AdView: an empty view whose load reports "no fill".
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public Config<AdListener> buildLoadAdConfig() {
        return new Config<>();
    }

    /**
     * Never loads here; it always reports no fill.
     */
    public void loadAd(Config<AdListener> config) {
        config.reportNoFill(this);
    }
}
