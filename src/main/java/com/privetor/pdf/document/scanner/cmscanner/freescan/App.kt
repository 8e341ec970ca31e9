/*
 * Application subclass whose onCreate, which runs before any activity starts, initialises both ad
 * SDKs and registers the photo picker with a Glide-backed image loader and a provider authority
 * string.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan

import android.app.Application
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.GlideImageLoader
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import lv.chi.photopicker.ChiliPhotoPicker

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        AudienceNetworkAds.initialize(this)

        ChiliPhotoPicker.init(GlideImageLoader(), "com.privetor.pdf.document.scanner.cmscanner.freescan.provider")
        // The completion listener is empty, so nothing in this method waits for ad initialisation
        // to finish.
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
            }
        })
    }
}
