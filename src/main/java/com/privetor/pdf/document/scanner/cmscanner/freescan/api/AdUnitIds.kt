/*
 * Holds five ad unit ID strings that Gson fills from the JSON keys named in @SerializedName,
 * starting from the defaults set here, and that can be passed through a Parcel. Values change only
 * through Gson's reflection or the Parcel constructor, since every setter is private.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdUnitIds : androidx.databinding.BaseObservable, Parcelable {


    @SerializedName("bannerID")
    @Expose
    var bannerId = "<BANNER_AD_UNIT_ID>"
        private set

    @SerializedName("interstitialID")
    @Expose
    var interstitialId = "<INTERSTITIAL_AD_UNIT_ID>"
        private set

    @SerializedName("appOpenID")
    @Expose
    var appOpenId = "<APP_OPEN_AD_UNIT_ID>"
        private set

    @SerializedName("rewardID")
    @Expose
    private var rewardId = "ca-app-pub-3940256099942544/5224354917"

    @SerializedName("nativeID")
    @Expose
    var nativeId = "<NATIVE_AD_UNIT_ID>"
        private set

    constructor(parcel: Parcel) {
        // Reads must follow the exact order of writeToParcel: banner, interstitial, app open,
        // native, then reward. A null string read back becomes the text "null".
        bannerId = java.lang.String.valueOf(parcel.readString())
        interstitialId = java.lang.String.valueOf(parcel.readString())
        appOpenId = java.lang.String.valueOf(parcel.readString())
        nativeId = java.lang.String.valueOf(parcel.readString())
        rewardId = java.lang.String.valueOf(parcel.readString())

    }

    constructor() {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bannerId)
        parcel.writeString(interstitialId)
        parcel.writeString(appOpenId)
        parcel.writeString(nativeId)
        parcel.writeString(rewardId)
    }

    companion object CREATOR : Parcelable.Creator<AdUnitIds> {
        override fun createFromParcel(parcel: Parcel): AdUnitIds {
            return AdUnitIds(parcel)
        }

        override fun newArray(size: Int): Array<AdUnitIds?> {
            return arrayOfNulls(size)
        }
    }
}
