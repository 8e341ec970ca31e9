/*
 * Describes the ad settings that arrive as JSON: flags, counters, a nested AdUnitIds and three
 * integer preference arrays. Each field starts from the default set here, and Gson overwrites it
 * only when the response has that key. The setters are private, so callers can read the values but
 * not change them. Parcelling carries only a presence marker, so unparcelling gives either null or
 * a fresh instance with default values.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdsConfig : androidx.databinding.BaseObservable(), Parcelable {


    @SerializedName("isShowAds")
    @Expose
    var isShowAds: Boolean = false
        private set

    @SerializedName("show_even_odd_ad")
    @Expose
    var shouldShowEvenOddAd: Boolean = false
        private set

    @SerializedName("nativeAdsCounter")
    @Expose
    private var nativeAdsCounter = 5

    @SerializedName("showAds")
    @Expose
    var shouldShowAds = true
        private set

    @SerializedName("countdowntimer")
    @Expose
    private var countDownTimer = 20000

    @SerializedName("google_ads_ids")
    @Expose
    var googleAdsIds: AdUnitIds = AdUnitIds()
        private set

    @SerializedName("banner_preference")
    @Expose
    var bannerPreference = intArrayOf(2, 1, 0)
        private set


    @SerializedName("native_preference")
    @Expose
    var nativePreference = intArrayOf(2, 1, 0)
        private set

    @SerializedName("interstitial_preference")
    @Expose
    var interstitialPreference = intArrayOf(2, 1, 0)
        private set

    override fun describeContents(): Int {
        return 0
    }

    // Only a presence marker is parcelled; the fields are not written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<AdsConfig> {
        override fun createFromParcel(parcel: Parcel): AdsConfig? {
            return if (parcel.readInt() == 0) null else AdsConfig()
        }

        override fun newArray(size: Int): Array<AdsConfig?> {
            return arrayOfNulls(size)
        }
    }
}
