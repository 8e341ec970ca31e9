// Stand-in for AdMob's InitializationStatus (the ad SDK is not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
