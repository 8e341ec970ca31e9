// Stand-in for StartApp's StartAppAd (the ad SDK is not served): there is no splash ad to disable.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }
}
