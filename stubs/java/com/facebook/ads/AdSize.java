// Stand-in for Facebook Audience Network's AdSize (the ad SDK is not served).
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
