/*
 * Starts the ad SDKs and stores the string returned by the native Jniint call as the ads
 * configuration base URL. It then checks connectivity. With a network and no active VPN, it loads
 * the ads configuration and, on a successful result with data, stores it, creates an
 * AppOpenManager, opens HomePdfPageActivity and finishes. With no network it only shows a toast,
 * and with a VPN active it does nothing more, so in both cases the splash screen stays open.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsConfig
import com.privetor.pdf.document.scanner.cmscanner.freescan.api.AdsRepository
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.NetworkUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.Resource
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.VpnUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AppOpenManager
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.startapp.sdk.adsbase.StartAppAd

class SplashActivity : AppCompatActivity() {

    /**
     * Built when the activity object is constructed, with the activity as its context.
     */
    private val apiClient = AdsRepository(this@SplashActivity)
    private var appOpenManager: AppOpenManager? = null

    // Value supplied by the bundled native library
    external fun Jniint(): String

    companion object {
        /**
         * Runs when the class is initialised, so the library is loaded before Jniint can be
         * called.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AudienceNetworkAds.initialize(this)
        MobileAds.initialize(this, getString(R.string.adMob_app_id))
        StartAppAd.disableSplash()
        // Stored before loadAds is called below.
        AppSettings.adsConfigBaseUrl = Jniint()

        if (!NetworkUtils.isNetworkAvailable(this@SplashActivity)) {
            Toast.makeText(
                this@SplashActivity,
                "Please check your internet connection ...",
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (!VpnUtils.isVpnActive(this@SplashActivity)) {
                // observeForever is not tied to the activity lifecycle and the observer is never
                // removed, so it keeps receiving updates after finish.
                apiClient.loadAds().observeForever(object : Observer<Resource<AdsConfig>> {
                    override fun onChanged(resource: Resource<AdsConfig>) {
                        // Results that are not a success, or have no data, are ignored, leaving
                        // the splash on screen.
                        if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
                            AppSettings.adsConfig = resource.data
                            appOpenManager = AppOpenManager(application)

                            startActivity(
                                Intent(
                                    this@SplashActivity,
                                    HomePdfPageActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                })
            }
        }
    }
}
