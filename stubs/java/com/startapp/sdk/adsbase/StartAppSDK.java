// Stand-in for StartApp's StartAppSDK (the ad SDK is not served): there is no ad service to start.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
